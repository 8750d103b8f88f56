/*
 * Drives one LoginWindow, shown once with settings for paper trading and SSL, through real logins,
 * and reads the credentials that reach the connector. All tests share the static window and the
 * stored settings, so order matters. The settings check runs first and the typed logins second.
 * The demo login has no @Order, so it sorts after the ordered tests, and the emailLogin flag and
 * demo-user list it writes stay in place afterwards. sentLogin waits for each login, started on
 * the event thread, to reach the connector before its values are checked.
 */
package obtator.jclient;

import static obtator.jclient.LoginWindowJobsTest.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import obtator.jclient.login.LoginConfig;
import obtator.jsetting.IniFile;
import obtator.trader.common.url.UrlFormatter;

/**
 * The window as LoginTask builds it on settings that saved paper trading and SSL, and logins
 * started from it. Nothing listens at the login server of the settings, so each login stops at
 * the connection; what it was given is read there. The demo login runs last (it turns e-mail
 * logins on).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LoginWindowLoginTest {

    @TempDir
    static Path settingsDir;

    /**
     * Static so every test works on the same window, which is why each test resets it first.
     */
    static LoginWindow window;

    @BeforeAll
    static void showTheWindow() throws Exception {
        window = LoginWindowJobsTest.showLoginWindow(settingsDir, "tradingMode=p\r\nUseSSL=true\r\n");
    }

    /** The credentials the window handed to the connection, once they are the given login's. */
    private static LoginConfig sentLogin(final String login) throws Exception {
        // The view is fetched once and then polled, so this relies on that same object showing
        // later logins.
        final LoginConfig sent = LoginWindowJobsTest.connector(window).getLoginView();
        // Up to 100 tries 100 ms apart, about 10 seconds; if the name never appears, the assert
        // below fails and shows the last login seen.
        for (int i = 0; i < 100 && !login.equals(sent.getLogin()); i++) {
            Thread.sleep(100);
        }
        assertEquals(login, sent.getLogin());
        return sent;
    }

    /**
     * Order 0 runs before any login has changed the window or the settings.
     */
    @Test
    @Order(0)
    void theSavedTradingModeAndSslChoiceAreTakenUp() {
        assertEquals(BaseLoginWindow.TradingMode.PAPER, window.getModel().getTradingModeCombo().getSelectedItem());
        assertTrue(window.getSslCheckBox().isSelected());
        assertTrue(window.getLoginState().getConnectionConfig().isSsl());
    }

    /** First: the key goes to the focused window, and each login then puts up the splash. */
    @Test
    @Order(1)
    void enterAndTheLoginButtonLogInWithTheTypedNameAndPassword() throws Exception {
        onEdt(() -> {
            // The previous login leaves the login field disabled, as checked after the Enter
            // press, so every login starts with reset().
            window.reset();
            window.getLoginField().setText("Bob");
            window.getPasswordField().setText("pw1");
            // The Robot sends real key events to whatever has focus, so the window is brought to
            // the front and the password field focused first.
            window.getDisplayWindow().toFront();
            window.getPasswordField().requestFocusInWindow();
        });
        final Robot robot = new Robot();
        robot.keyPress(KeyEvent.VK_ENTER);
        robot.keyRelease(KeyEvent.VK_ENTER);
        // "Bob" arrives as "bob", lowercased, while the saved LastUser keeps the name as typed.
        assertEquals("pw1", sentLogin("bob").getPassword());
        assertEquals("Bob", IniFile.getValue("Logon", "LastUser", ""));
        assertFalse(window.getLoginField().isEnabled());
        onEdt(() -> {
            window.reset();
            window.getLoginField().setText("carol");
            window.getPasswordField().setText("pw2");
            window.getLoginButton().doClick();
        });
        assertEquals("pw2", sentLogin("carol").getPassword());
    }

    @Test
    void aDemoLoginWaitsForTheConsentChoiceAndGoesInAsTheChosenDemoType() throws Exception {
        IniFile.writeSetting("Logon", "emailLogin", "true");
        UrlFormatter.getInstance().putSetting("additionalDemoUsers", "demofx:FX,demostk:STK");
        onEdt(() -> {
            window.reset();
            window.refresh();
            // An empty field makes the demo link show the consent row; the e-mail is typed
            // afterwards and arrives as the server name.
            window.getLoginField().setText("");
            window.onNoUsernameLoginToDemo();
            window.getLoginField().setText("someone@example.com");
        });
        assertTrue(window.getModel().getDemoTypeCombo().isShowing());
        // The colour is taken before the click so the error can be detected as a change.
        final Color caption = window.getCaptionLabel().getForeground();
        onEdt(() -> {
            window.getModel().getDemoTypeCombo().setSelectedIndex(1);
            window.getLoginButton().doClick();
        });
        assertNotEquals(caption, window.getCaptionLabel().getForeground(), "no consent chosen: the caption shows the error");
        onEdt(() -> {
            // Choosing the demo radio is the consent; the same click then gets past the check.
            window.getDemoRadio().doClick();
            window.getLoginButton().doClick();
        });
        // Selecting index 1 gave login "demostk" with demo type "STK", both from the list written
        // above.
        final LoginConfig sent = sentLogin("demostk");
        assertEquals("someone@example.com", sent.getServerName());
        assertEquals("STK", sent.getServerUrl().getDemoType());
    }
}
