/*
 * Keeps one lazily created LoginDialog as a shared container and places login windows into it.
 * Whether any of this runs is fixed once at class load. show moves the work onto the event thread
 * through StringUtils.runOnEdt. showInternal then either attaches the window and shows the dialog
 * or, when the config asks, hides it. The last attached window and its config are remembered, so
 * hide can check by identity that it was called for the current window.
 */
package obtator.jclient;

import java.awt.Image;
import java.awt.Window;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.autoupdate.InstallerType;
import obtator.ibgconnect.ConnectivityChecker;
import obtator.jtscomponents.WindowShowConfig;
import obtator.jtscomponents.WindowFrame;
import obtator.jutils.StringUtils;
import obtator.trader.common.LauncherImages;

/**
 * Hosts login dialogs inside a shared (universe) container window when enabled.
 */
public class ClientFlags {

    private static final Logger logger = LogManager.getLogger(ClientFlags.class);

    /**
     * Computed once when the class loads; later changes in connectivity or installer state are not
     * seen.
     */
    private static final boolean enabled = checkEnabled();

    /**
     * Created on the first accepted show and never set back to null here, so a disposed dialog is
     * reused by later shows.
     */
    private static LoginDialog loginDialog;

    private static Window currentWindow;

    private static WindowShowConfig currentAttribs;

    public static WindowFrame getDialog() {
        return loginDialog;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isCurrent(Window window) {
        return isEnabled() && loginDialog != null && currentWindow == window;
    }

    public static boolean isVisible() {
        return isEnabled() && loginDialog != null && loginDialog.isVisible();
    }

    public static void show(Window content, WindowShowConfig attribs) {
        StringUtils.runOnEdt(() -> {
            showDeferred(content, attribs);
        });
    }

    private static void showDeferred(Window content, WindowShowConfig attribs) {
        showInternal(content, attribs);
    }

    private static void showInternal(Window content, WindowShowConfig attribs) {
        // Returns before the dialog is created, so nothing is built while the feature is disabled
        // or an argument is null.
        if (!isEnabled() || content == null || attribs == null) {
            logger.warn("LoginDialogsMgr: Login dialog or other contents cannot be added into universe container: content=" + content);
            return;
        }
        if (loginDialog == null) {
            loginDialog = createDialog();
        }
        logger.trace(content.getClass().getName() + ", attribs=" + attribs);
        if (attribs.showsContainer()) {
            currentWindow = content;
            currentAttribs = attribs;
            loginDialog.attachToWindow(content, attribs);
            loginDialog.refresh();
        }
        // setVisible(true) is called only when the dialog is hidden, so an already visible dialog
        // is not shown again.
        if (attribs.showsContainer()) {
            if (!loginDialog.isVisible()) {
                loginDialog.setVisible(true);
            }
        }
        // Content that does not show the container leaves currentWindow unchanged and can only
        // hide the dialog.
        if (!attribs.showsContainer()) {
            if (attribs.hidesContainer()) {
                loginDialog.setVisible(false);
            }
            return;
        }
    }

    public static void hide(Window window) {
        if (isCurrent(window)) {
            // Disposes the dialog rather than hiding it, and does so only when the remembered
            // config hides the container.
            if (currentAttribs != null && currentAttribs.hidesContainer()) {
                loginDialog.dispose();
            }
        }
    }

    private static LoginDialog createDialog() {
        final LoginDialog dialog = new LoginDialog();
        Image icon = LauncherImages.APP_ICON.getImage();
        dialog.setIconImage(icon);
        return dialog;
    }

    public static void hideDialog() {
        if (isEnabled() && loginDialog != null) {
            loginDialog.setVisible(false);
        }
    }
    
    private static boolean checkEnabled() {
        return ConnectivityChecker.isBridgeAbsent() && !InstallerType.getInstance().isInstall4jWhiteLabeled();
    }
    
}
