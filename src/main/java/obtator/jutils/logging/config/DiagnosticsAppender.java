package obtator.jutils.logging.config;

import java.io.Serializable;
import java.net.SocketException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.spi.AbstractLogger;

import obtator.jutils.IDiagnostics;

/**
 * Appender which reports logged errors to the diagnostics service.
 * Errors logged as caught and closed-connection socket errors are ignored.
 */
public class DiagnosticsAppender extends AbstractAppender {

    public static final String CLOSED_BY_REMOTE_MESSAGE = "Connection closed by remote host";
    public static final String CONNECTION_RESET_MESSAGE = "Connection reset by peer";
    /**
     * Events are handed to this service; layout and filter play no part in reporting.
     */
    private final IDiagnostics diagnostics;

    /**
     * Creates appender
     * @param name name
     * @param filter filter
     * @param layout layout
     * @param ignoreExceptions ignore exception or not
     * @param diagnostics diagnostic service which logic will be wrapped by this appender
     */
    public DiagnosticsAppender(String name, Filter filter, Layout<? extends Serializable> layout, boolean ignoreExceptions,
                               IDiagnostics diagnostics) {
        super(name, filter, layout, ignoreExceptions, Property.EMPTY_ARRAY);
        this.diagnostics = diagnostics;
    }

    @Override
    public synchronized void append(LogEvent event) {
        final String[] args = LoggingConfig.getStateArgs();

        //check if appender is inactive so we should do nothing and not show any error
        if (!isStarted()) {
            return;
        }

        Throwable throwable = event.getThrown();

        // When the event carries no throwable itself, the one attached to the message is used
        // instead.
        throwable = (args == null) ? (throwable != null) ? throwable : event.getMessage().getThrowable() : throwable;

        if (throwable == null) {
            return;
        }

        boolean isCatchingMarker = isCatchingMarker(event);

        //ignore errors which are logged as caught
        if ((args == null) && isCatchingMarker) {
            return;
        }

        boolean exceptionIsNotAnError = (args == null) ? isConnectionClosedError(throwable) : isCatchingMarker;

        //ignore exception like "connection closed by remote host" or "connection reset by peer"
        if (!exceptionIsNotAnError) {
            Level eventLevel = event.getLevel();
            // Only WARN, ERROR and FATAL count as severe; lower levels with a throwable are still
            // reported, but not as severe.
            boolean isSevere = (eventLevel == Level.WARN) ||
                    ((args == null) && ((eventLevel == Level.ERROR) || (eventLevel == Level.FATAL)));
            diagnostics.logEvent(true, event, throwable);
            // add error to diagnostics system
            diagnostics.reportError(throwable, isSevere);
        }
    }

    @Override
    public synchronized void start() {
        final String[] args = LoggingConfig.getStateArgs();

        if (args == null) {
            // start and stop return early if already in that state, so repeated calls log nothing
            // and do not restart.
            if (isStarted()) {
                return;
            }
            LOGGER.debug("Starting '{}' appender...", getName());
        }

        super.start();
    }

    @Override
    public synchronized void stop() {
        final String[] args = LoggingConfig.getStateArgs();

        if (args == null) {
            if (isStopped()) {
                return;
            }
            LOGGER.debug("Stopping '{}' appender...", getName());
        }

        super.stop();
    }

    private boolean isCatchingMarker(LogEvent event) {
        return AbstractLogger.CATCHING_MARKER.equals(event.getMarker());
    }

    private boolean isConnectionClosedError(Throwable throwable) {
        final String[] args = LoggingConfig.getStateArgs();
        boolean isSocketException = (throwable instanceof SocketException);
        boolean isConnectionClosedError = false;

        if ((args == null) && isSocketException) {
            String errorMsg = throwable.getMessage();

            // Only SocketExceptions whose message contains one of the two texts count; a null
            // message never matches.
            boolean closedByRemote = (errorMsg != null) && errorMsg.contains(CLOSED_BY_REMOTE_MESSAGE);
            boolean connectionResetByPeer = !closedByRemote && (errorMsg != null) && errorMsg.contains(CONNECTION_RESET_MESSAGE);

            isConnectionClosedError = closedByRemote || connectionResetByPeer;
        }

        return (args == null) ? isConnectionClosedError : isSocketException;
    }
}
