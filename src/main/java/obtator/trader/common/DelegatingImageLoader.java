/*
 * Forwards URL lookup to a parent source, keeping its own tracking flag, enabled flag and cache.
 */
package obtator.trader.common;

import java.net.URL;

class DelegatingImageLoader extends ImageSource {

    final ImageSource parent;

    DelegatingImageLoader(ImageSource parent, boolean tracked, boolean enabled) {
        super(tracked, enabled);
        this.parent = parent;
    }

    @Override
    public URL findUrl(String name) {
        return parent.findUrl(name);
    }
}
