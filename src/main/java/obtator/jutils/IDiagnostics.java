package obtator.jutils;

import org.apache.logging.log4j.core.LogEvent;

/**
 * The diagnostics service of the main application: it collects logged errors and reports them.
 */
public interface IDiagnostics {

    /**
     * Records a log event that carried the throwable.
     */
    void logEvent(boolean fromLog, LogEvent event, Throwable throwable);

    void reportError(Throwable throwable, boolean severe);
}
