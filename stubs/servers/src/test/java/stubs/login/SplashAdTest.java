package stubs.login;

import static stubs.login.LoginJobTest.logged;
import static stubs.login.LoginJobTest.prompt;

import java.awt.event.MouseEvent;
import java.nio.file.Files;

import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obtator.autoupdate.InstallerType;
import obtator.feature.welcome.AdCacheStore;
import obtator.feature.welcome.WelcomeDialogs;
import obtator.feature.welcome.ads.AdImageContainer;
import obtator.jutils.WindowState;

/**
 * The splash's ads, in the look that has them (a white-labelled installation, README: Start): the
 * splash of a login asks the stand-in for the next ad, shows it, reports its show and click, and
 * keeps the next ad in the settings directory's ad cache.
 */
class SplashAdTest {

    static LoginHarness h;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty(InstallerType.INSTALL4J_TYPE_KEY, InstallerType.INSTALL4J_UPDATABLE_WHITE_LABEL.value());
        h = LoginHarness.start();
    }

    @Test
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
}
