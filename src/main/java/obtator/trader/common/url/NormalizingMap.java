/*
 * Defines a string map whose put stores both key and value after passing each through
 * UrlFormatter.normalizeHost.
 */
package obtator.trader.common.url;

import java.util.HashMap;

class NormalizingMap extends HashMap<String, String> {
    final UrlFormatter owner;

    NormalizingMap(UrlFormatter owner) {
        this.owner = owner;
    }

    @Override
    public String put(String key, String value) {
        // Only put is overridden, so get uses the raw key and may miss an entry stored under its
        // normalized form.
        return super.put(
                UrlFormatter.normalizeHost(key),
                UrlFormatter.normalizeHost(value));
    }
}
