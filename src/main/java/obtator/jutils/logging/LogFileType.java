/*
 * Names each log file kind by prefix and extension; the plain and encrypted kinds of the main,
 * gateway and api logs share a prefix and differ only in extension.
 */
package obtator.jutils.logging;

/**
 * The kinds of log file a logs directory holds, each named {@code <prefix>.<timestamp><extension>}.
 */
public enum LogFileType {
    TWS("main", ".log"),
    TWS_ENCRYPTED("main", ".ibgzenc"),
    GATEWAY("gateway", ".log"),
    GATEWAY_ENCRYPTED("gateway", ".ibgzenc"),
    /**
     * Audit logs exist only in encrypted form, with no plain audit kind.
     */
    AUDIT_ENCRYPTED("audit", ".ibgzenc"),
    API("api", ".log"),
    API_ENCRYPTED("api", ".ibgzenc");

    private final String prefix;
    private final String extension;

    LogFileType(String prefix, String extension) {
        this.prefix = prefix;
        this.extension = extension;
    }

    public String logPrefix() {
        return this.prefix;
    }

    public String logExtension() {
        return this.extension;
    }
}
