package obtator.jutils.logging.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoggingConfigTest {

    @TempDir
    Path dir;

    /** The job: logging set up as the launcher does, then a file log the main application adds. */
    @Test
    void lineLoggedAfterAddingTheFileAppenderLandsInTheFileWithItsFormat() throws Exception {
        LoggingConfig.init();
        File file = dir.resolve("launcher.log").toFile();
        LoggingConfig.addFileLogAppender(file);

        LogManager.getLogger("test").info("hello file");

        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        assertEquals(1, lines.size(), lines.toString());
        String pid = String.valueOf(ProcessHandle.current().pid());
        String line = lines.get(0);
        assertTrue(line.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[" + pid + "\\] INFO  \\["
                + Thread.currentThread().getName() + "\\] - hello file"), line);
    }
}
