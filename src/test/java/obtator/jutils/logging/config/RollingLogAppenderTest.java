package obtator.jutils.logging.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RollingLogAppenderTest {

    @TempDir
    Path dir;

    /** The job: the daily rolling log; a rollover moves the day's lines to name.yyyyMMdd.log. */
    @Test
    void rolloverKeepsTheDaysLinesUnderTheDatedNameBeforeTheExtension() throws Exception {
        LoggingConfig.init();
        Path log = dir.resolve("launcher.log");
        LoggingConfig.addRollingFileAppender(log.toFile());

        LogManager.getLogger("test").info("before rollover");
        RollingFileAppender appender = (RollingFileAppender) LoggingConfig.getAppender(RollingFileAppender.class.getSimpleName());
        appender.getManager().rollover();
        LogManager.getLogger("test").info("after rollover");
        LoggingConfig.removeRollingFileAppender();

        List<Path> rolled;
        try (Stream<Path> s = Files.list(dir)) {
            rolled = s.filter(p -> p.getFileName().toString().matches("launcher\\.[0-9]{8}\\.log")).collect(Collectors.toList());
        }
        assertEquals(1, rolled.size(), rolled.toString());
        String old = Files.readString(rolled.get(0), StandardCharsets.UTF_8);
        String current = Files.readString(log, StandardCharsets.UTF_8);
        assertTrue(old.contains("] - before rollover") && !old.contains("after rollover"), old);
        assertTrue(current.contains("] - after rollover") && !current.contains("before rollover"), current);
    }
}
