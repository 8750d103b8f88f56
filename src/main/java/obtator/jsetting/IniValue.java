package obtator.jsetting;

/**
 * One entry of an ini document, read with a default.
 */
public class IniValue {

    private final IniFile ini;
    private final String section;
    private final String key;
    private final String dflt;

    public IniValue(final IniFile ini, final String section, final String key, final String dflt) {
        this.ini = ini;
        this.section = section;
        this.key = key;
        this.dflt = dflt;
    }

    /**
     * The stored value, or the default when the key is absent.
     */
    public String getValue() {
        final String value = ini.getValue(section, key);
        return value == null ? dflt : value;
    }

    /**
     * Stores the value in the document (null removes the key); saving is the caller's.
     */
    public void write(final String value) {
        ini.setValue(section, key, value);
    }

    public void write(final boolean value) {
        write(Boolean.toString(value));
    }
}
