package stubs.login;

import static stubs.login.LoginHarness.awaitLog;
import static stubs.login.LoginHarness.click;
import static stubs.login.LoginHarness.window;

import java.awt.Window;

import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import obtator.jconnection.CompetitionDialog;

/** Another session of the user is logged in: the competing-session dialog and each choice in it. */
@TestMethodOrder(OrderAnnotation.class)
class CompetingSessionTest extends LoginJobTest {

    private static Window competitionDialog(String user) throws Exception {
        h.login(user, user + "-pw");
        awaitLog(user + " logged in on connection");
        return window("the competing-session dialog", w -> w instanceof CompetitionDialog);
    }

    @Test
    @Order(1)
    void exitApplicationEndsThisLoginAndGivesTheWindowBack() throws Exception {
        click(competitionDialog("mike"), "Exit application");
        awaitLog("mike logged out");
        LoginHarness.await("a usable login window", h::loginUsable);
    }

    @Test
    @Order(2)
    void continueLoginEndsTheOtherSession() throws Exception {
        click(competitionDialog("mike"), "Continue login");
        awaitLog("mike goes on here; the session elsewhere is ended");
    }
}
