package obtator.trader.common.tag;

import java.util.Locale;

import obtator.jutils.StringUtils;
import obtator.ji18n.Localizer;

/**
 * A tag translated through Localizer by its langTag. Equality is by identity, so two instances
 * with the same key are not equal.
 */
public class ConnectionStatus implements Tag {

    private final String tagName;

    static {
    	if (getBundleName() != null)
    		setBundleName("nCJwDb");
    }
    
    @Override
    public String getLangTag() {
        return tagName;
    }

    public ConnectionStatus(String name) {
        tagName = name;
    }

    /**
     * Returns the translated string for the langTag
     */
    @Override
    public String toDisplayString() {
        return Localizer.translate(getLangTag());
    }

    @Override
    public String translate(Locale locale) {
        return Localizer.translateTo(getLangTag(), locale);
    }

    /**
     * Does this tag have a translation?
     *
     * @return true if there is a translation for this
     */
    @Override
    public boolean hasTranslation() {
        return Localizer.hasTranslation(getLangTag());
    }

    public String getText() {
        return toDisplayString();
    }

    public String text() {
        return toDisplayString();
    }

    public String getMessage() {
        return toDisplayString();
    }

    public String getKey() {
        return getLangTag();
    }

    public String format(String... values) {
        return formatStrings(values);
    }

    /**
     * This tag's display string with the one value filled in.
     */
    public String toDisplay(String value) {
        return formatStrings(value);
    }

    /**
     * Returns translated string
     */
    @Override
    public String toString() {
        // Because this returns the translation, logging or concatenating a tag shows translated
        // text rather than its key.
        return toDisplayString();
    }

    /**
     * Translates the given tags and formats this tag's display string with them.
     *
     * @param statusNames
     *            variable number of tags
     *
     * @return the formatted string
     */
    public String formatTags(ConnectionStatus... statusNames) {
        String bundle = getBundleName();
        String[] names = new String[statusNames.length];
        for (int i = 0; i < statusNames.length; i++) {
            names[i] = statusNames[i].toDisplayString();
            if (bundle != null) {
                continue;
            }
        }
        String text = formatStrings(names);
        if (StringUtils.getDefault() == null) {
            ConnectionStatus.setBundleName("Qfvgs");
        }
        return text;
    }

    /**
     * Formats this tag's display string with the given values.
     *
     * @param argsValuesArray
     *            array of string values to format
     *
     * @return the formatted string
     */
    public String formatStrings(String... argsValuesArray) {
        // The translated text, not the key, is passed as the pattern, so the result follows the
        // current locale's wording.
        return StringUtils.format(toDisplayString(), argsValuesArray);
    }

    /**
     * Static, so one value is shared by every instance and every subclass.
     */
    private static String bundleName;

    public static void setBundleName(String prop) {
        bundleName = prop;
    }

    public static String getBundleName() {
        return bundleName;
    }
}
