/*
 * Runs an auto-restart file through its whole cycle: written into a user directory, read back by
 * that directory's name, reflected in the user's login options, and removed when the daily restart
 * is switched off. The settings directory comes from the "jtsConfigDir" property, and the
 * user-to-directory entry in the ini file links user1 to userdir1.
 */
package obtator.autorestart;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obtator.jauthentication.SessionToken;
import obtator.jauthentication.TokenType;
import obtator.jclient.login.LoginConfig;
import obtator.jclient.login.LoginOptions;
import obtator.jsetting.IniFile;

class AutoRestartFilesTest {

    /**
     * A fresh directory for each test, used as the settings root.
     */
    @TempDir
    Path settingsDir;

    /**
     * The job: the file the main application writes before a restart is read back at the
     * restarted login (the user's login options) and deleted when the daily restart is turned off.
     */
    @Test
    void writtenFileIsReadAtTheRestartAndDeleted() throws Exception {
        System.setProperty("jtsConfigDir", settingsDir.toString());
        System.setProperty("restart", "1");
        final Path userDir = Files.createDirectories(settingsDir.resolve("userdir1"));
        // The entry links login name user1 to userdir1. The lookups below by directory name and by
        // user name both depend on it.
        IniFile.writeSetting("Logon", "UserNameToDirectory", "user1," + userDir);
        // The token value is built from the hex digits 123456789abcdef.
        SessionToken token = new SessionToken(new BigInteger("123456789abcdef", 16), TokenType.TST);
        AutoRestartDescriptor written = AutoRestartDescriptorBuilder.create()
                .setAutoRestartType(AutoRestartType.forValue(1))
                .setSessionId("session-1")
                .setObfuscatedLoginName("user-x")
                .setSessionToken(token)
                .setPaperMode(true)
                .build();

        // Writes a file named autorestart into the user directory.
        AutoRestartFiles.writeAutoRestartToDir(written, userDir);
        Path file = userDir.resolve("autorestart");
        // The content is encrypted: the session id is not in plain text.
        assertTrue(!new String(Files.readAllBytes(file), "ISO-8859-1").contains("session-1"));

        // Only the relative name is passed, so the read finds the directory under the settings
        // root set above.
        AutoRestartDescriptor read = AutoRestartFiles.readAutoRestartFromUserDir("userdir1");
        assertEquals(written.getAutoRestartType(), read.getAutoRestartType());
        assertTrue(read.isPaperMode());
        // The tokens are compared through their byte arrays because no equality of the token
        // objects is shown.
        assertArrayEquals(token.getData().toByteArray(), read.getSessionToken().getData().toByteArray());
        // After the write and the read, the login options of user1 carry the restart user and
        // session id.
        final LoginOptions options = IniFile.getLoginOptions("user1");
        assertEquals("user-x", options.getRestartUser());
        assertEquals("session-1", options.getRestartSession());

        // Turning the daily restart off both deletes the file and makes the enabled check answer
        // false.
        AutoRestartFiles.setDailyRestartEnabled(new LoginConfig("user1", "pwd"), userDir, false);
        assertFalse(Files.exists(file));
        assertFalse(AutoRestartFiles.isDailyRestartEnabled("userdir1"));
    }
}
