/*
 * Shows message requests in one reused dialog per controller. show wraps its arguments in a
 * MessageRequest, and enqueue defers it with invokeLater, so display runs on the Swing event
 * thread in call order. display does nothing while the server bridge reports blocked. If a dialog
 * is open, it replaces that dialog's message and brings it to the front. Otherwise it creates,
 * registers and shows a new one, 50 ms later if the parent window has no size. dismiss drops the
 * reference so the next request builds a new dialog.
 */
package obtator.jutils;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowListener;

import javax.swing.SwingUtilities;

import obtator.iserver.ServerState;
import obtator.ji18n.Localizer;
import obtator.jutils.thread.Snoozer;

public class WindowController {

    public static final WindowController modal = new WindowController(true);
    public static final WindowController nonModal = new WindowController(false);

    /**
     * Null means no dialog is open. display sets it, and dismiss or setDialog replace it.
     */
    private WindowState dialog = null;
    private final boolean modalFlag;

    public WindowController(boolean ff) {
        modalFlag = ff;
    }

    public void show(Component parent, String message, int messageType) {
        show(parent, message, messageType, -1, null, false);
    }

    public void show(Component parent, String message, int messageType, int optionType, String altMsg, boolean modal) {
        MessageRequest pair = new MessageRequest(parent, message, messageType, optionType, altMsg, modal);
        enqueue(pair);
    }

    public void enqueue(MessageRequest pair) {
        // Callers may be on any thread. The work itself runs later on the event thread.
        ShowDialogTask showDialogTask = new ShowDialogTask(this, pair);
        SwingUtilities.invokeLater(showDialogTask);
    }

    public void dismiss(String decisionMessage) {
        // The reference is kept unless a dialog exists, accepts the dismissal and is hidden.
        // Removing its listeners detaches the FrameWindowListener from the old dialog.
        if (dialog != null && dialog.dismissMessage(decisionMessage) && !dialog.isVisible()) {
            for (WindowListener listener : dialog.getWindowListeners()) {
                dialog.removeWindowListener(listener);
            }

            dialog = null;
        }

    }

    private void display(MessageRequest sg) {
        // While blocked, the request is dropped, not requeued.
        if (!ServerState.getBridge().isBlocked()) {
            if (dialog != null) {
                // Only the text (after rejectedText) and the actions are taken from the new
                // request. Its parent, option type and alternate message are ignored.
                dialog.setMessageWithActions(rejectedText(sg.getText()), sg.getActions());
                dialog.toFront();
                return;
            }

            dialog = sg.createDialog(modalFlag);
            dialog.setModal(modalFlag);
            dialog.addWindowListener(new FrameWindowListener(this));
            Component c = sg.getParent();
            if (c instanceof Window) {
                int wx = sg.getParent().getBounds().width;
                // Either dimension being zero defers the show.
                if (wx == 0 || sg.getParent().getBounds().height == 0) {
                    // parent window has no size yet, so show the dialog a little later
                    Runnable runnable = new ShowDialogLaterTask(this, sg);
                    // The dialog is already stored, so requests arriving within the 50 ms update
                    // it instead of creating another.
                    Snoozer.submitDaemon(50, runnable);
                    return;
                }
            }

            refreshDialog(sg);
        }

    }

    private void refreshDialog(MessageRequest sg) {
        try {
            dialog.showAndGetInput();
        } catch (ArrayIndexOutOfBoundsException ex) {
            AppLog.logMessage(sg.toString());
            AppLog.logErrorThrowable(ex);
        }

    }

    public static String rejectedText(String originalText) {
        String newText = "Rejected - Invalid value in field # 207";
        // Only an exact match of this one rejection text is swapped for its localized form. Any
        // other text passes through unchanged.
        if (newText.equals(originalText)) {
            newText = Localizer.translate("Rejected_exchange_is_invalid");
        } else {
            newText = originalText;
        }

        return newText;
    }

    /**
     * Package-level static accessors let the task classes reach the private state and steps.
     */
    static void displayFor(WindowController wc, MessageRequest sg) {
        wc.display(sg);
    }

    static WindowState setDialog(WindowController wc, WindowState newDialog) {
        wc.dialog = newDialog;
        return newDialog;
    }

    static WindowState getDialog(WindowController wc) {
        return wc.dialog;
    }

    static void refreshFor(WindowController wc, MessageRequest sg) {
        wc.refreshDialog(sg);
    }

}
