package obtator.jclient.login;

import java.io.File;

import javax.swing.SwingUtilities;

import obtator.jsetting.AppSettings;
import obtator.trader.common.url.MiscUrls;

/**
 * Access for the login window to its session, the misc URLs and the per-user keys.
 */
public final class LoginSupport {
    private static final LoginSupport INSTANCE = new LoginSupport();

    private LoginSupport() {
    }

    public static LoginSupport getInstance() {
        return INSTANCE;
    }

    public LoginSession getLoginState() {
        return AppSettings.getProvider();
    }

    /**
     * Reloads the misc URLs (they may differ per region) and then runs the callback on the event
     * thread (the URLs arrive on a worker thread; the callback works on the window).
     */
    public static void requestMiscUrls(final Runnable callback) {
        MiscUrls.reset();
        MiscUrls.requestMiscUrls(() -> SwingUtilities.invokeLater(callback));
    }

    /**
     * The key the settings file keeps a user's answers under: the normalized user name.
     */
    public static String userKey(final String login) {
        return LoginUtils.getSectionName(login);
    }

    /**
     * The directory of a user's own settings under the settings directory.
     */
    public static String resolveUserKey(final String userKey) {
        final String dir = AppSettings.getSettingsDir();
        return dir == null ? userKey : new File(dir, userKey).getPath();
    }
}
