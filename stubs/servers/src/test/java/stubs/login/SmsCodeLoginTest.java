package stubs.login;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import javax.swing.JRootPane;

import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import obtator.jclient.ClientFlags;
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
        WindowState prompt = prompt(WindowState.class, null);
        // Behind the prompt the container paints the splash's dark background itself, as printing
        // shows (its window buffer, which would clear to it, is off once a JavaFX panel was added).
        JRootPane root = ClientFlags.getDialog().getRootPane();
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        LoginHarness.onEdt(() -> root.print(image.createGraphics()));
        assertEquals(root.getBackground().getRGB(), image.getRGB(4, 4));
        LoginHarness.click(prompt, "Cancel");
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
