package obtator.jutils.logging.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obtator.jutils.ibgzenc.ChunkedMacInputStream;
import obtator.jutils.logging.LogFileType;

class EncryptedLogAppenderTest {

    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    @TempDir
    Path dir;

    /** The job: the main application's encrypted log; once stopped, its file decrypts to the logged line. */
    @Test
    void lineLoggedThroughTheEncryptedAppenderReadsBackFromItsFile() throws Exception {
        LoggingConfig.init();
        LoggingConfig.addEncryptedLogAppender(dir, LogFileType.TWS_ENCRYPTED, "account-1", KEY);

        LogManager.getLogger("test").info("hello encrypted");
        LoggingConfig.stopEncryptedLogAppender();

        List<Path> files;
        try (Stream<Path> s = Files.list(dir)) {
            files = s.collect(Collectors.toList());
        }
        assertEquals(1, files.size(), files.toString());
        String name = files.get(0).getFileName().toString();
        assertTrue(name.startsWith("main.") && name.endsWith(".ibgzenc"), name);
        String text;
        try (InputStream in = new ChunkedMacInputStream(Files.newInputStream(files.get(0)), KEY)) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String pid = String.valueOf(ProcessHandle.current().pid());
        assertTrue(text.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[" + pid + "\\] INFO  \\["
                + Thread.currentThread().getName() + "\\] - hello encrypted\\R"), text);
    }

    /** Rolling the encrypted log over after it was stopped (as at shutdown) opens no new log file. */
    @Test
    void rolloverAfterStopOpensNoNewFile() throws Exception {
        LoggingConfig.init();
        LoggingConfig.addEncryptedLogAppender(dir, LogFileType.TWS_ENCRYPTED, "account-1", KEY);
        LoggingConfig.stopEncryptedLogAppender();
        LoggingConfig.rolloverEncryptedLogAppender();

        try (Stream<Path> s = Files.list(dir)) {
            assertEquals(1, s.count());
        }
    }
}
