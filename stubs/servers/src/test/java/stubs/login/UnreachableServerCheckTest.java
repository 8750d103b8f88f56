package stubs.login;

import static stubs.login.LoginHarness.awaitLog;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import obtator.ji18n.Localizer;

/**
 * The login server jts.ini names cannot be reached (its name does not resolve): the connectivity
 * check asks the download host for locales.jar, which this one does not serve, and the splash
 * notes that there is no internet connection.
 */
class UnreachableServerCheckTest {

    @Test
    void anUnreachableServerStartsTheConnectivityCheck() throws Exception {
        Path hosts = Files.writeString(Files.createTempFile("hosts", ""), "127.0.0.1 localhost\n");
        System.setProperty("jdk.net.hosts.file", hosts.toString());
        LoginHarness.serverHost = "down.e2e";
        LoginHarness h = LoginHarness.start();
        h.login("alice", "alice-pw");
        awaitLog("HEAD /jars/locales.jar -> 404");
        LoginHarness.window("the splash's note", w -> LoginHarness.find(w, JLabel.class,
                l -> l.isShowing() && Localizer.get("No_ISP_connectivity").equals(l.getText())) != null);
    }
}
