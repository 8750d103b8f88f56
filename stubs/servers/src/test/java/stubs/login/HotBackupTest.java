package stubs.login;

import static stubs.login.LoginHarness.awaitLog;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The login server the settings name does not answer: the login moves on to its first hot-backup
 * peer (name-hb1) and completes there. Names come from a hosts file of this JVM: the designated
 * server is a loopback address nobody listens on, the peer is the stand-in's.
 */
class HotBackupTest {

    @Test
    void aLoginMovesOnToTheHotBackupPeer() throws Exception {
        Path hosts = Files.writeString(Files.createTempFile("hosts", ""), "127.0.0.1 localhost\n127.0.0.3 gw.e2e\n127.0.0.1 gw-hb1.e2e\n");
        System.setProperty("jdk.net.hosts.file", hosts.toString());
        LoginHarness.serverHost = "gw.e2e";
        LoginHarness h = LoginHarness.start();
        h.login("alice", "alice-pw");
        awaitLog("alice logged in on connection");
    }
}
