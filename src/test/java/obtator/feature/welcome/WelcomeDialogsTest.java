package obtator.feature.welcome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jclient.Launcher;
import obtator.autoupdate.InstallerType;
import obtator.feature.TestSupport;
import obtator.feature.welcome.ads.AdImageContainer;
import obtator.feature.welcome.ads.AdRequest;
import obtator.feature.welcome.ads.AdServices.AdImagePayload;
import obtator.feature.welcome.ads.AdServices.AdRequestType;
import obtator.jclient.login.LoginConfig;
import obtator.jclient.login.LoginSetup;
import obtator.ji18n.Localizer;
import obtator.trader.common.tag.ConnectionStatus;

/**
 * The splash driven through WelcomeDialogs in the order the login thread drives it
 * (LauncherLoginThread: createDialog, prepare, cancel handler, status, steps, a failed attempt with
 * its retry countdown, the attempt number) and as the login window opens it (with its ad). Runs
 * under Xvfb.
 */
class WelcomeDialogsTest {

    @TempDir
    static Path settingsDir;

    @BeforeAll
    static void lookAndFeel() throws Exception {
        // Ads show in the older look only, which a white-labelled installation keeps.
        System.setProperty(InstallerType.INSTALL4J_TYPE_KEY, InstallerType.INSTALL4J_UPDATABLE_WHITE_LABEL.value());
        // The launcher's start installs its look and feel before any window (Launcher.initialize).
        final Method initialize = Launcher.class.getDeclaredMethod("initialize");
        initialize.setAccessible(true);
        SwingUtilities.invokeAndWait(() -> {
            try {
                initialize.invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @AfterEach
    void close() {
        WelcomeDialogs.hideDialog();
    }

    private static String status() throws Exception {
        final String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> text[0] = SplashScreen.statusLabelOf(WelcomeDialogs.getCurrent()).getText());
        return text[0];
    }

    private static boolean statusIs(final String expected) {
        try {
            return expected.equals(status());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The job: progress, the retry countdown, the attempt number and cancel on the splash. */
    @Test
    void loginThreadDrivesTheSplash() throws Exception {
        final AtomicBoolean cancelled = new AtomicBoolean();
        WelcomeDialogs.createDialog(null, null);
        final SplashScreen splash = WelcomeDialogs.getCurrent();
        assertTrue(splash.isShowing());
        WelcomeDialogs.prepare();
        WelcomeDialogs.setCancelHandler(() -> cancelled.set(true));

        WelcomeDialogs.showStatus(Localizer.get("Step0"), false);
        WelcomeDialogs.showProgress("AuthDispatcher", "connect");
        TestSupport.await(() -> statusIs("Connecting to server...") && splash.getStep() == 1);

        // A failed attempt: the step is taken back and the message counts the seconds down.
        WelcomeDialogs.showError(new ConnectionStatus("Connection_error").format("1"), "wait", "reconnect");
        WelcomeDialogs.setCountdown(2);
        WelcomeDialogs.setLoginAttempt(2);
        TestSupport.await(() -> statusIs("Connection error (attempt 1). Trying again in 1 seconds..."));
        TestSupport.await(() -> statusIs("Connection error (attempt 1). Trying again in 0 seconds..."));
        assertEquals(0, splash.getStep());
        assertEquals("Login #2", splash.getTitle());

        SwingUtilities.invokeAndWait(() -> splash.dispatchEvent(new WindowEvent(splash, WindowEvent.WINDOW_CLOSING)));
        assertTrue(cancelled.get());
        assertTrue(statusIs("Cancelling..."));

        WelcomeDialogs.hideDialog();
        SwingUtilities.invokeAndWait(() -> { });
        assertNull(WelcomeDialogs.getCurrent());
        assertFalse(splash.isDisplayable());
    }

    /** A login that succeeds after a retry hides the splash while its countdown runs: the timer thread ends. */
    @Test
    void hidingTheSplashDuringTheCountdownEndsItsTimer() throws Exception {
        WelcomeDialogs.createDialog(null, null);
        WelcomeDialogs.setCountdown(30);
        WelcomeDialogs.hideDialog();
        SwingUtilities.invokeAndWait(() -> { }); // the countdown and the hiding have run
        TestSupport.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().contains("SplashTimer")));
    }

    /**
     * The login window's splash replaces the window on screen and shows the ad the last run put
     * in the ad cache (the ads host is a closed port here, so nothing leaves this machine).
     */
    @Test
    void theLoginWindowsSplashShowsTheCachedAd() throws Exception {
        LoginSetup.createContext(new String[] {settingsDir.toString(), "SsoRegionDamHost=127.0.0.1:1"});
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", new File(WelcomeDialogs.getAdCacheDir(), "ad1.png"));
        WelcomeDialogs.getAdCacheStore().setPayload(new AdImagePayload().setId("1").setImagePath("/img/ad1.png"));
        final JFrame loginWindow = new JFrame();
        SwingUtilities.invokeAndWait(() -> loginWindow.setVisible(true));

        WelcomeDialogs.show(loginWindow, null, new LoginConfig("user1", "pwd"));
        final SplashScreen splash = WelcomeDialogs.getCurrent();
        assertTrue(splash.isShowing());
        assertFalse(loginWindow.isVisible());
        final AdImageContainer ads = TestSupport.first(splash.getContentPane(), AdImageContainer.class);
        TestSupport.await(() -> TestSupport.first(ads, JLabel.class) != null);
        assertEquals("1", AdImageContainer.getAdManager().getCurrentPayload().getId());
        SwingUtilities.invokeAndWait(loginWindow::dispose);
    }

    /** The splash's next-ad request names the launcher's version (fullVersion, as the start sets it). */
    @Test
    void theNextAdRequestNamesTheLaunchersVersion() {
        System.setProperty("fullVersion", "1.0");
        final String url = new AdRequest().withSize("large").buildUrl(AdRequestType.NEXT_AD);
        assertTrue(url.contains("&version=1.0&"), url);
    }
}
