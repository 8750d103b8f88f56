package stubs.login;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import obtator.jauthentication.QrAuthPanel;
import obtator.jauthentication.SmsLoginDialog;

/**
 * Challenge/response with a QR code: the dialog shows the QR code of the stand-in's text; "Enter a
 * code" takes the response of the user's device instead.
 */
class QrCodeLoginTest extends LoginJobTest {

    @Test
    void theQrDialogTakesTheDevicesResponse() throws Exception {
        h.login("erin", "erin-pw");
        String response = logged("\\[device of erin\\] challenge \\d+ -> response (\\d+) \\(QR\\)");
        SmsLoginDialog dialog = prompt(SmsLoginDialog.class, null);
        QrAuthPanel qr = LoginHarness.find(dialog, QrAuthPanel.class, p -> true);
        assertNotNull(LoginHarness.find(qr, JLabel.class, l -> l.getIcon() != null), "no QR code shown");
        clickLink(qr, "Enter a code");
        answer(dialog, response, "OK");
        LoginHarness.awaitLog("erin logged in on connection");
    }
}
