package stubs.login;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** After the authentication the login thread starts the downloaded application and the login window hands over. */
class HandOverTest {

    @Test
    void aPlainLoginHandsTheWindowOverToTheDownloadedApplication() throws Exception {
        LoginHarness h = LoginHarness.start();
        h.login("alice", "alice-pw");
        LoginHarness.awaitLog("alice logged in on connection");
        assertTrue(h.loggedIn("alice"));
        LoginHarness.windowTitled("Stand-in application");
        LoginHarness.await("the login window to hide", () -> !h.window.getLoginButton().isShowing());
    }
}
