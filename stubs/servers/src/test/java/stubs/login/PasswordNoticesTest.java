package stubs.login;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import javax.swing.JTextPane;

import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import obtator.jauthentication.PasswordNoticeDialog;

/** Password notices: expired and locked end the login after the notice; one that expires soon logs in. */
@TestMethodOrder(OrderAnnotation.class)
class PasswordNoticesTest extends LoginJobTest {

    private static void notice(String user, String text) throws Exception {
        h.login(user, user + "-pw");
        Window notice = LoginHarness.window("the password notice", w -> w instanceof PasswordNoticeDialog);
        assertTrue(LoginHarness.find(notice, JTextPane.class, p -> p.getText().contains(text)) != null, text);
        LoginHarness.click(notice, "Close");
    }

    @Test
    @Order(1)
    void anExpiredPasswordEndsTheLoginAfterTheNotice() throws Exception {
        notice("kate", "expired");
        LoginHarness.awaitLog("login#\\d+\\] closed by the client");
        LoginHarness.await("a usable login window", h::loginUsable);
    }

    @Test
    @Order(2)
    void aLockedAccountEndsTheLoginAfterTheNotice() throws Exception {
        notice("leo", "locked");
        LoginHarness.await("a usable login window", h::loginUsable);
    }

    @Test
    @Order(3)
    void aPasswordThatExpiresSoonLogsInWithTheNotice() throws Exception {
        notice("paula", "5");
        LoginHarness.awaitLog("paula logged in on connection");
    }
}
