package obtator.feature.welcome;

import java.awt.Window;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.feature.welcome.ads.AdImageContainer;
import obtator.feature.welcome.ads.AdImageContainer.AdImageSize;
import obtator.gstat.GstatMessageManager;
import obtator.ji18n.Localizer;
import obtator.jclient.login.LoginConfig;
import obtator.jsetting.AppSettings;
import obtator.jsetting.IniFile;

/**
 * The splash shown while a login runs, driven from the login window, the login thread and the
 * connection: creation, progress steps, messages, the retry countdown, cancel and hiding. Calls
 * made while no splash exists do nothing.
 */
public final class WelcomeDialogs {

    private static final Logger LOG = LogManager.getLogger(WelcomeDialogs.class);

    private static final int MAX_PROGRESS = 40;
    private static final String AD_SOURCE = "splash";
    private static final String AD_CACHE_DIR = "adcache";

    private static volatile SplashScreen current;
    private static volatile JFrame ownerFrame;
    private static volatile Runnable cancelHandler;
    private static volatile int loginAttempt;
    private static AdCacheStore adCacheStore;
    private static Object[] flags;

    private WelcomeDialogs() {
    }

    /**
     * Made the current splash by its constructor.
     */
    static void register(final SplashScreen splash) {
        current = splash;
    }

    /**
     * A disposed splash is no longer the current one (its owner may have closed it).
     */
    static void unregister(final SplashScreen splash) {
        if (current == splash) {
            current = null;
            ownerFrame = null;
        }
    }

    public static SplashScreen getInstance() {
        return current;
    }

    public static SplashScreen getSplashScreen() {
        return current;
    }

    public static SplashScreen getCurrent() {
        return current;
    }

    public static SplashScreen getDialog() {
        return current;
    }

    /**
     * The window prompts are put on: the login window the splash belongs to, else the splash.
     */
    public static JFrame getOwnerFrame() {
        final JFrame owner = ownerFrame;
        return owner != null ? owner : current;
    }

    static Object[] getFlags() {
        return flags;
    }

    /**
     * The settings directory, ending with a separator.
     */
    public static String getUserDirectory() {
        String dir = AppSettings.getSettingsDir();
        if (dir == null || dir.isEmpty()) {
            dir = System.getProperty("user.home");
        }
        return dir.endsWith(File.separator) || dir.endsWith("/") ? dir : dir + File.separator;
    }

    /**
     * The ad image cache, ending with a separator; created when missing.
     */
    public static String getAdCacheDir() {
        final File dir = new File(getUserDirectory() + AD_CACHE_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            LOG.warn("Cannot create ad cache directory {}", dir);
        }
        return dir.getPath() + File.separator;
    }

    public static synchronized AdCacheStore getAdCacheStore() {
        if (adCacheStore == null) {
            adCacheStore = new AdCacheStore(getAdCacheDir());
        }
        return adCacheStore;
    }

    /**
     * The ads area of a login splash, when ads are on; none for a standalone splash.
     */
    public static JLayeredPane createImagePane(final boolean standalone, final SplashScreen splash, final float scale) {
        if (standalone || !IniFile.isEnabled()) {
            return null;
        }
        final AdImageContainer container = new AdImageContainer(splash, AdImageSize.LARGE, AD_SOURCE, scale);
        final AdLayeredPane pane = new AdLayeredPane(container);
        pane.add(container, JLayeredPane.PALETTE_LAYER);
        return pane;
    }

    // ---- creation ------------------------------------------------------------------------------

    /**
     * The splash of a login started from the login window, which it replaces on screen.
     */
    public static void show(final Window loginWindow, final GstatMessageManager stats, final LoginConfig fields) {
        onEdtAndWait(() -> {
            dispose();
            ownerFrame = loginWindow instanceof JFrame ? (JFrame) loginWindow : null;
            final SplashScreen splash = new SplashScreen(ownerFrame, MAX_PROGRESS, WelcomeDialogs::onCancel, false, stats, null);
            if (fields != null) {
                splash.updateStatus(fields.getDisplayName(), fields.isDemo());
            }
            splash.setVisible(true);
        });
    }

    /**
     * A standalone splash while the connection logs in again without a login window.
     */
    public static void show(final String displayName, final GstatMessageManager report) {
        onEdtAndWait(() -> {
            dispose();
            final SplashScreen splash = new SplashScreen(null, MAX_PROGRESS, WelcomeDialogs::onCancel, true, report, null);
            splash.updateStatus(displayName, false);
            splash.setVisible(true);
        });
    }

    /**
     * A standalone splash with the status bulletins of the second (else the first) statistics.
     */
    public static void createDialog(final GstatMessageManager stats, final GstatMessageManager gstat) {
        onEdtAndWait(() -> {
            if (current == null) {
                new SplashScreen(null, MAX_PROGRESS, WelcomeDialogs::onCancel, true, gstat != null ? gstat : stats, null)
                        .setVisible(true);
            }
        });
    }

    public static void showDialog() {
        onEdt(() -> {
            final SplashScreen splash = current;
            if (splash != null) {
                splash.setVisible(true);
            }
        });
    }

    /**
     * Closes the splash for good.
     */
    public static void hideDialog() {
        onEdt(WelcomeDialogs::dispose);
    }

    private static void dispose() {
        final SplashScreen splash = current;
        if (splash != null) {
            splash.setVisible(false);
            splash.dispose();
        }
        current = null;
        ownerFrame = null;
    }

    /**
     * Starts a new run of login attempts: progress from zero and no cancel handler yet.
     */
    public static void prepare() {
        cancelHandler = null;
        loginAttempt = 0;
        onEdt(() -> {
            final SplashScreen splash = current;
            if (splash != null) {
                splash.reset();
            }
        });
    }

    // ---- cancel --------------------------------------------------------------------------------

    /**
     * Run when the user cancels while the login thread is between attempts.
     */
    public static void setCancelHandler(final Runnable handler) {
        cancelHandler = handler;
    }

    /**
     * Run when the user cancels once the login thread has started the login.
     */
    public static void setLoginHandler(final Runnable handler) {
        cancelHandler = handler;
    }

    private static void onCancel() {
        final Runnable handler = cancelHandler;
        LOG.info(SplashScreen.LOG_PREFIX + "cancel, handler " + handler);
        if (handler != null) {
            handler.run();
        }
    }

    // ---- progress ------------------------------------------------------------------------------

    /**
     * Shows a message; skipLog leaves it out of the log (frequent progress texts).
     */
    public static void showStatus(final String message, final boolean skipLog) {
        final SplashScreen splash = current;
        if (splash != null) {
            splash.displayMessage(message, skipLog);
        }
    }

    public static void showMessage(final String message, final boolean skipLog) {
        showStatus(message, skipLog);
    }

    /**
     * Shows a message and counts a step: step is the phase ("connect", "wait"), status the kind
     * ("reconnect" while retrying).
     */
    public static void showStatus(final String message, final String step, final String status) {
        showStatus(message, false);
        showProgress(step, status);
    }

    public static void showError(final String message, final String step, final String status) {
        showStatus(message, step, status);
    }

    public static void showProgress(final String step, final String status) {
        onEdt(() -> {
            final SplashScreen splash = current;
            if (splash != null) {
                splash.advanceProgress(step, status);
            }
        });
    }

    public static void showStep(final String step, final String status) {
        showProgress(step, status);
    }

    public static void logEvent(final String name, final String status) {
        showProgress(name, status);
    }

    /**
     * A code the server reported during the login, counted as a step.
     */
    public static void report(final int code) {
        showProgress("code" + code, "report");
    }

    /**
     * The seconds to the next attempt, counted down in the message ("$sec").
     */
    public static void setCountdown(final int seconds) {
        onEdt(() -> {
            final SplashScreen splash = current;
            if (splash != null) {
                splash.startCountdown(seconds);
            }
        });
    }

    /**
     * From the second attempt on, the title shows the attempt number.
     */
    public static void setLoginAttempt(final int attempt) {
        loginAttempt = attempt;
        onEdt(() -> {
            final SplashScreen splash = current;
            if (splash != null && loginAttempt > 1) {
                splash.setTitle(Localizer.translate("Login") + " #" + loginAttempt);
            }
        });
    }

    /**
     * Whether the "no internet connection" note shows.
     */
    public static void setShowing(final boolean offline) {
        onEdt(() -> {
            final SplashScreen splash = current;
            if (splash != null) {
                splash.setOffline(offline);
            }
        });
    }

    private static void onEdt(final Runnable task) {
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }

    private static void onEdtAndWait(final Runnable task) {
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(task);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (java.lang.reflect.InvocationTargetException e) {
            LOG.error("Splash failed", e.getCause());
        }
    }
}
