package obtator.jutils.logging.config;

/**
 * Receives each formatted log line of a callback appender.
 */
public interface LogCallback {

    void onLogMessage(String message);
}
