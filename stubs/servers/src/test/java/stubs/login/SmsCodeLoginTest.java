package stubs.login;

import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import obtator.jutils.WindowState;

/** SMS security code: the launcher asks for the delivery, then for the code the stand-in sent. */
@TestMethodOrder(OrderAnnotation.class)
class SmsCodeLoginTest extends LoginJobTest {

    private static String codeSent() throws Exception {
        h.login("bob", "bob-pw");
        return logged("\\[SMS to bob\\] security code (\\d+)");
    }

    @Test
    @Order(1)
    void cancellingTheCodePromptEndsTheLogin() throws Exception {
        codeSent();
        LoginHarness.click(prompt(WindowState.class, null), "Cancel");
        LoginHarness.awaitLog("login#\\d+\\] closed by the client");
        LoginHarness.await("a usable login window", h::loginUsable);
    }

    @Test
    @Order(2)
    void aWrongCodeEndsTheLoginWithTheError() throws Exception {
        String code = codeSent();
        answer(prompt(WindowState.class, null), code.substring(1) + (code.charAt(0) == '1' ? '2' : '1'), "OK");
        awaitLoginMessage("incorrect security code");
    }

    @Test
    @Order(3)
    void theCodeSentBySmsLogsIn() throws Exception {
        String code = codeSent();
        answer(prompt(WindowState.class, null), code, "OK");
        LoginHarness.awaitLog("bob logged in on connection");
    }
}
