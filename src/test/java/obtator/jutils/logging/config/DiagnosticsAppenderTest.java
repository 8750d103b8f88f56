package obtator.jutils.logging.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LogEvent;
import org.junit.jupiter.api.Test;

import obtator.jutils.AppLog;
import obtator.jutils.IDiagnostics;

class DiagnosticsAppenderTest {

    /**
     * The job: the main application's diagnostics service hears of logged errors; errors logged as
     * caught and a connection reset by the peer are not reported.
     */
    @Test
    void loggedErrorIsReportedButCaughtAndPeerResetErrorsAreNot() {
        LoggingConfig.init();
        List<String> reports = new ArrayList<>();
        AppLog.setDiagnostics(new IDiagnostics() {
            @Override
            public void logEvent(boolean fromLog, LogEvent event, Throwable throwable) {
            }

            @Override
            public void reportError(Throwable throwable, boolean severe) {
                reports.add(throwable.getMessage() + " severe=" + severe);
            }
        });

        Logger log = LogManager.getLogger("test");
        log.catching(new IOException("caught"));
        log.error("socket", new SocketException("Connection reset by peer"));
        log.error("failed", new IOException("disk full"));

        assertEquals(List.of("disk full severe=true"), reports);
    }
}
