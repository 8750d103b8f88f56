package stubs.login;

import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

import obtator.jauthentication.SmsCodeDialog;
import obtator.jutils.WindowState;

/**
 * Voice security code: the code prompt's help link asks for a new code, the delivery-method
 * dialog picks SMS instead of the voice call, and the new code logs in.
 */
class VoiceCodeResendTest extends LoginJobTest {

    @Test
    void aNewCodeBySmsInsteadOfTheVoiceCallLogsIn() throws Exception {
        h.login("henry", "henry-pw");
        logged("\\[voice call to henry\\] security code (\\d+)");
        SmsCodeDialog first = prompt(SmsCodeDialog.class, null);
        clickLink(first, "help");
        LoginHarness.click(LoginHarness.windowWith(JRadioButton.class), "OK");
        String code = logged("\\[SMS to henry\\] security code (\\d+)");
        // which prompt comes depends on the window active then (the login dialog: SmsCodeDialog)
        answer(LoginHarness.window("the new code prompt", w -> w != first && (w instanceof SmsCodeDialog || w instanceof WindowState)),
                code, "OK");
        LoginHarness.awaitLog("henry logged in on connection");
    }
}
