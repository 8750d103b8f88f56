package obtator.autoupdate;

/**
 * The enum returned from the {@code install4jType}
 * system property.
 */
public enum InstallerType
{
    /**
     * The stand-alone installer.
     */
    INSTALL4J_STANDALONE("standalone", true),

    /**
     * The updatable installer.
     */
    INSTALL4J_UPDATABLE("updatable", true),

    /**
     * The white-labeled stand-alone installer.
     */
    INSTALL4J_STANDALONE_WHITE_LABEL("standalone-white-label", true),

    /**
     * The white-labeled updatable installer.
     */
    INSTALL4J_UPDATABLE_WHITE_LABEL("updatable-white-label", true),

    /**
     * An unknown installer type.
     */
    UNKNOWN("unknown", false);

    /**
     * The system property key containing the install4j type value.
     */
    public static final String INSTALL4J_TYPE_KEY = "install4jType";

    /**
     * The value.
     */
    private final String m_value;

    /**
     * Whether this enum is based on the {@code Install4J} system property.
     */
    private final boolean m_install4jType;

    /**
     * The constructor.
     *
     * @param value
     *         The value.
     * @param install4jType
     *         Whether this enum is based on the {@code Install4J} system property.
     */
    InstallerType(String value, boolean install4jType)
    {
        m_value = value;
        m_install4jType = install4jType;
    }

    /**
     * Returns the value.
     *
     * @return The value.
     */
    public String value()
    {
        return m_value;
    }

    /**
     * Returns an instance of this enum.
     *
     * @return An instance of this enum.
     */
    public static InstallerType getInstance()
    {
        // Any missing or unrecognised install4jType property yields UNKNOWN.
        InstallerType type = UNKNOWN;
        String installType = System.getProperty(INSTALL4J_TYPE_KEY);
        for (InstallerType installerType : values()) {
            // Calling equals on the constant's value keeps this null-safe when the property is
            // unset; the match is case-sensitive, e.g. "Standalone" gives UNKNOWN.
            if (installerType.value().equals(installType)) {
                type = installerType;
                break;
            }
        }
        return type;
    }

    /**
     * Returns whether this is a standalone Install4J installer.
     *
     * @return Whether this is a standalone Install4J installer.
     */
    public boolean isInstall4jStandalone()
    {
        // White-labeled variants count as standalone or updatable too, so these checks do not
        // depend on branding.
        return this == INSTALL4J_STANDALONE || this == INSTALL4J_STANDALONE_WHITE_LABEL;
    }

    /**
     * Returns whether this is a updatable Install4J installer.
     *
     * @return Whether this is a updatable Install4J installer.
     */
    public boolean isInstall4jUpdatable()
    {
        return this == INSTALL4J_UPDATABLE || this == INSTALL4J_UPDATABLE_WHITE_LABEL;
    }

    /**
     * True for either white-labeled variant, whatever its update mode.
     */
    public boolean isInstall4jWhiteLabeled()
    {
        return this == INSTALL4J_STANDALONE_WHITE_LABEL || this == INSTALL4J_UPDATABLE_WHITE_LABEL;
    }

    /**
     * Returns whether this enum is based on the {@code Install4J} system property.
     *
     * @return Whether this enum is based on the {@code Install4J} system property.
     */
    public boolean isInstall4jType()
    {
        return m_install4jType;
    }
}
