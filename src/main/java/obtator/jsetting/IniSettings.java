package obtator.jsetting;

/**
 * The [Communication] settings of the main file, read when created.
 */
public class IniSettings {

    private static final String SECTION = "Communication";
    private static final String REGION_KEY = "Region";

    private final IniFile ini = new IniFile();

    public static String getRegionKey() {
        return REGION_KEY;
    }

    public boolean hasKey(final String key) {
        return ini.getValue(SECTION, key) != null;
    }

    /**
     * The stored region of the given settings.
     */
    public String readValue(final IniSettings settings) {
        return settings.ini.getValue(SECTION, REGION_KEY);
    }

    /**
     * Writes a value to the main file; the region goes through SaveRegion.
     */
    public static void writeValue(final String key, final String value) {
        if (REGION_KEY.equalsIgnoreCase(key)) {
            IniFile.runSave(new SaveRegion(IniFile.getFilePath(), value));
        } else {
            IniFile.writeSetting(SECTION, key, value);
        }
    }

    /**
     * Whether a second settings file is kept in step with the main one.
     */
    public static boolean isMirrored() {
        return IniFile.hasSecondaryIni();
    }
}
