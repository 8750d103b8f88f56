package obtator.autorestart;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obtator.jauthentication.SessionToken;
import obtator.jauthentication.TokenType;

class AutoRestartFilesTest {

    @TempDir
    Path dir;

    /** The job: the file the main application reads on restart is written, read back and deleted. */
    @Test
    void writtenFileIsReadBack() throws Exception {
        SessionToken token = new SessionToken(new BigInteger("123456789abcdef", 16), TokenType.TST);
        AutoRestartDescriptor written = AutoRestartDescriptorBuilder.create()
                .setAutoRestartType(AutoRestartType.forValue(1))
                .setSessionId("session-1")
                .setObfuscatedLoginName("user-x")
                .setSessionToken(token)
                .setPaperMode(true)
                .build();

        AutoRestartFiles.writeAutoRestartToDir(written, dir);
        Path file = Files.list(dir).findFirst().get();
        // The content is encrypted: the session id is not in plain text.
        assertTrue(!new String(Files.readAllBytes(file), "ISO-8859-1").contains("session-1"));

        AutoRestartDescriptor read = AutoRestartFiles.readAutoRestartFromFile(file);
        assertEquals("session-1", read.getSessionId());
        assertEquals("user-x", read.getObfuscatedLoginName());
        assertEquals(written.getAutoRestartType(), read.getAutoRestartType());
        assertTrue(read.isPaperMode());
        assertArrayEquals(token.getData().toByteArray(), read.getSessionToken().getData().toByteArray());
    }
}
