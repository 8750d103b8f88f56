package stubs.login;

import static stubs.login.LoginHarness.awaitLog;
import static stubs.login.LoginHarness.click;
import static stubs.login.LoginHarness.window;

import java.awt.Window;

import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import jclient.NeedSslDialog;

/** A password the server accepts only over TLS: the need-SSL dialog, then the login again on the TLS port. */
@TestMethodOrder(OrderAnnotation.class)
class NeedSslTest extends LoginJobTest {

    private static Window needSslDialog() throws Exception {
        h.login("ivan", "ivan-pw");
        awaitLog("ivan must log in over TLS");
        return window("the need-SSL dialog", w -> w instanceof NeedSslDialog);
    }

    @Test
    @Order(1)
    void exitApplicationGivesTheLoginWindowBack() throws Exception {
        click(needSslDialog(), "Exit application");
        LoginHarness.await("a usable login window", h::loginUsable);
    }

    @Test
    @Order(2)
    void reconnectUsingSslLogsInOnTheTlsPort() throws Exception {
        click(needSslDialog(), "Reconnect using SSL");
        awaitLog("login#\\d+/tls\\] ivan logged in");
    }
}
