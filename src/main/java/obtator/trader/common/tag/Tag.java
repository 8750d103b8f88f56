/*
 * Pairs a key with display text; translate ignores the locale unless overridden.
 */
package obtator.trader.common.tag;

import java.util.Locale;

public interface Tag {

    String getLangTag();
    
    String toDisplayString();

    default String translate(Locale locale) {
        return toDisplayString();
    }

    boolean hasTranslation();
    
}
