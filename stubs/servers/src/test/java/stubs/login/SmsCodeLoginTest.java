package stubs.login;

import java.awt.event.MouseEvent;
import java.nio.file.Files;

import javax.swing.JLabel;

import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import obtator.feature.welcome.AdCacheStore;
import obtator.feature.welcome.WelcomeDialogs;
import obtator.feature.welcome.ads.AdImageContainer;
import obtator.jutils.WindowState;

/** SMS security code: the launcher asks for the delivery, then for the code the stand-in sent. */
@TestMethodOrder(OrderAnnotation.class)
class SmsCodeLoginTest extends LoginJobTest {

    private static String codeSent() throws Exception {
        h.login("bob", "bob-pw");
        return logged("\\[SMS to bob\\] security code (\\d+)");
    }

    /**
     * The splash of the login shows the stand-in's ad, reports its show and click, and keeps the
     * next ad in the settings directory's ad cache.
     */
    @Test
    @Order(0)
    void theSplashShowsTheAdOfTheAdService() throws Exception {
        h.login("bob", "bob-pw");
        String id = logged("\\[ads\\] next ad for .*: (\\S+)");
        logged("\\[ads\\] (show) of " + id);
        AdImageContainer ad = LoginHarness.find(LoginHarness.windowWith(AdImageContainer.class), AdImageContainer.class, c -> true);
        LoginHarness.await("the ad on the splash", () -> LoginHarness.find(ad, JLabel.class, JLabel::isShowing) != null);
        LoginHarness.onEdt(() -> ad.dispatchEvent(new MouseEvent(ad, MouseEvent.MOUSE_CLICKED, 0, 0, 9, 9, 1, false)));
        logged("\\[ads\\] (click) of " + id);
        AdCacheStore cache = WelcomeDialogs.getAdCacheStore();
        LoginHarness.await("the next ad in the ad cache", () -> cache.getImageFileName() != null && !id.equals(cache.getPayload().getId())
                && Files.isRegularFile(h.dir.resolve("settings/adcache/" + cache.getImageFileName())));
        LoginHarness.click(prompt(WindowState.class, null), "Cancel");
        LoginHarness.await("a usable login window", h::loginUsable);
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
