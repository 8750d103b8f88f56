package stubs.login;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

import obtator.jauthentication.AuthenticationHandler;
import obtator.jauthentication.TokenType;
import obtator.jclient.readonly.ReadOnlyLaunchController;
import obtator.jutils.WindowState;

/**
 * Read-only login: with the session's read-only client ready (nothing in the launcher sets its
 * switches; the test does), the security-code prompt offers "Enter read-only", which skips the
 * code. The stand-in logs the user in read-only; the client keeps a read-only session token and
 * takes the pending read-only login once the session is up.
 */
class ReadOnlyLoginTest extends LoginJobTest {

    @Test
    void enterReadOnlySkipsTheCode() throws Exception {
        ReadOnlyLaunchController readOnly = loginReadOnlyCapable("oscar", "oscar-pw");
        WindowState prompt = prompt(WindowState.class, null);
        AbstractButton enter = LoginHarness.find(prompt, AbstractButton.class, b -> "Enter read-only".equals(b.getText()));
        LoginHarness.onEdt(enter::doClick);
        LoginHarness.awaitLog("oscar logged in on connection #\\d+ \\(read-only\\)");
        assertEquals(TokenType.TWSRO, AuthenticationHandler.getCurrentSessionToken().getType());
        LoginHarness.await("the read-only login taken", () -> !readOnly.isLoginPending());
    }
}
