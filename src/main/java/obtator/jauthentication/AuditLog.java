package obtator.jauthentication;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The audit trail of the login: protocol steps and user names, kept apart from the main log.
 */
public final class AuditLog {
    private static final Logger AUDIT = LogManager.getLogger("obtator.audit");

    private AuditLog() {
    }

    /**
     * @param text    what happened
     * @param source  who said it, e.g. "CCP"
     * @param enabled false skips the entry
     */
    public static void write(String text, String source, boolean enabled) {
        if (enabled) {
            AUDIT.info("[{}] {}", source, text);
        }
    }
}
