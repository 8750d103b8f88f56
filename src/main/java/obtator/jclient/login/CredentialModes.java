package obtator.jclient.login;

/**
 * Switches of the login credentials: whether they are kept unencrypted in memory, and whether the
 * login window is in paper-trading mode (a paper login then counts as a paper user).
 */
public final class CredentialModes {
    private static volatile boolean encryptionDisabled;
    private static volatile boolean paperTrading;

    private CredentialModes() {
    }

    static boolean isEncryptionDisabled() {
        return encryptionDisabled;
    }

    static void setEncryptionDisabled(final boolean disabled) {
        encryptionDisabled = disabled;
    }

    static boolean isPaperTrading() {
        return paperTrading;
    }

    public static void setPaperTrading(final boolean paper) {
        paperTrading = paper;
    }
}
