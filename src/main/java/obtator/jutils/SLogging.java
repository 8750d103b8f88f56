package obtator.jutils;

/**
 * Logging types shared with the main application.
 */
public class SLogging {

    /**
     * A warning logged as a throwable, so the log shows where it was raised. A warning made
     * without stack trace carries only its message.
     */
    public static class Warning extends Exception {
        private static final long serialVersionUID = 1L;

        private final boolean contextual;

        public Warning(String message) {
            this(message, true);
        }

        public Warning(String message, boolean showStackTrace) {
            super(message, null, false, showStackTrace);
            this.contextual = showStackTrace;
        }

        /**
         * True when the warning carries the stack (the context) it was raised in.
         */
        public boolean isContextual() {
            return this.contextual;
        }
    }
}
