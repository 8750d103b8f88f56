package obtator.jsetting;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obtator.jauthentication.Channel;
import obtator.jclient.login.LoginSource;
import obtator.jconnection.Endpoint;
import obtator.jutils.OvernightManager;

/** jts.ini in the settings directory (-DjtsConfigDir), created as the start creates it. */
class IniFileTest {

    @TempDir
    Path dir;

    @BeforeEach
    void settingsDirectory() {
        System.setProperty("jtsConfigDir", dir.toString());
        IniFile.getDefault();
    }

    @AfterEach
    void clear() {
        System.clearProperty("jtsConfigDir");
    }

    /**
     * The job: what the login window saves as the user logs in (user name, trading mode, SSL,
     * window position, locale, GDPR answer, second-factor channel, last server) is in jts.ini
     * and read back as the next start reads it.
     */
    @Test
    void loginChoicesAreSavedAndReadBack() {
        IniFile.setLastUser("user1");
        IniFile.setTradingMode("p");
        IniFile.setForceSsl(true);
        IniFile.writeSetting("Logon", "WindowPosition", "10,20");
        IniFile.writeLocale(IniFile.getFilePath(), "de");
        IniFile.writeSetting("Logon", "GDPRQuestion", "key1,true");
        IniFile.setChannel("key1", Channel.TYPE_5_SUB2_A);
        IniFile.saveConnectionSetting(new Endpoint("127.0.0.1", 4000));
        IniFile.saveConnectionSetting("setting1");

        final IniFile ini = IniFile.getDefault();
        assertEquals("user1", IniFile.getLoginOptions("user1").getLastUser());
        assertEquals("p", IniFile.getTradingMode(ini));
        assertEquals("true", ini.getValue("logon", "usessl"));
        assertEquals("10,20", ini.getValue("Logon", "WindowPosition"));
        assertEquals("de", ini.getValue("Logon", "Locale"));
        assertEquals("key1,true", ini.getValue("Logon", "GDPRQuestion"));
        assertEquals(Channel.TYPE_5_SUB2_A.getLabel(), IniFile.getChannel("key1").getLabel());
        assertEquals("127.0.0.1:4000", ini.getValue("Logon", "LastEndpoint"));
        assertEquals("setting1", ini.getValue("Logon", "ConnectionSetting"));

        // A login that fails for good drops the stored credentials and the channel.
        IniFile.clearCredentials("key1");
        assertNull(IniFile.getChannel("key1"));
    }

    /** While saving is blocked, dropping the local API port leaves jts.ini as it is. */
    @Test
    void localApiPortIsNotDroppedWhileSavingIsBlocked() throws Exception {
        IniFile.writeSetting("IBGateway", "LocalApiPort", "4001");
        final Path file = Path.of(IniFile.getFilePath());
        final byte[] before = Files.readAllBytes(file);
        IniFile.setDirty(true);
        try {
            new SaveLocalApiPort(new IniFile(), file.toString()).run();
        } finally {
            IniFile.setDirty(false);
        }
        assertArrayEquals(before, Files.readAllBytes(file));
    }

    /** While saving is blocked, storing no demo log-ons writes no file. */
    @Test
    void demoEntriesAreNotSavedWhileSavingIsBlocked() {
        final Path file = dir.resolve("demo.ini");
        IniFile.setDirty(true);
        try {
            new SaveDemoEntries(file.toString(), new LoginSource()).run();
        } finally {
            IniFile.setDirty(false);
        }
        assertFalse(Files.exists(file));
    }

    /** While saving is blocked, a user name's directory writes no file. */
    @Test
    void userNameDirectoryIsNotSavedWhileSavingIsBlocked() throws Exception {
        final Path file = Path.of(IniFile.getFilePath());
        Files.deleteIfExists(file);
        IniFile.setDirty(true);
        try {
            new SaveUserNameDirectories(true, "user1", "dir1").run();
        } finally {
            IniFile.setDirty(false);
        }
        assertFalse(Files.exists(file));
    }

    /** Logon/SupportsSSL keeps one record a server: a stale record is replaced where it stands. */
    @Test
    void sslSupportRecordOfAServerIsReplacedInPlace() {
        final String today = OvernightManager.getDate();
        IniFile.writeSetting("Logon", "SupportsSSL", "h1:1,true,20000101,false;h2:2,true," + today + ",true");
        IniFile.saveConnection(new Endpoint("h1", 1), null);
        IniFile.saveConnection(new Endpoint("h3", 3), null);
        assertEquals("h1:1,true," + today + ",false;h2:2,true," + today + ",true;h3:3,true," + today + ",false",
                IniFile.getValue("Logon", "SupportsSSL", null));
    }

    /** The record of another port of the same host is not the connection's and is kept. */
    @Test
    void sslSupportRecordOfAnotherPortIsKept() {
        final String today = OvernightManager.getDate();
        IniFile.writeSetting("Logon", "SupportsSSL", "h1:10,true," + today + ",false");
        IniFile.saveConnection(new Endpoint("h1", 1), null);
        assertEquals("h1:10,true," + today + ",false;h1:1,true," + today + ",false",
                IniFile.getValue("Logon", "SupportsSSL", null));
    }
}
