/*
 * Static entry points for message dialogs. A modal request, or one with an invalid message type,
 * builds a WindowState dialog directly, waits for its input and disposes it. Any other request is
 * queued on the shared modal WindowController, which shows it later on the Swing event thread and
 * returns null here.
 */
package obtator.jutils;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class MessageDialogs {
    public static void showMessage(Component parent, String text, int messageType) {
        // checkEdt reports a call made off the event thread through AppLog.failAssertion before
        // the dialog is shown.
        checkEdt();
        showInstant(parent, text, messageType);
    }

    /**
     * Unlike the three-argument overload, this one does no thread check.
     */
    public static void showMessage(Component frame, String text) {
        showInstant(frame, text, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showInstant(Component parent, String text, int messageType) {
        // Option type -1, no alternate message and non-modal, so a valid message type takes the
        // queued path.
        openDialog(parent, text, messageType, -1, null, false);
    }

    public static void showAndWait(Component parent, String text, int messageType) {
        if (SwingUtilities.isEventDispatchThread()) {
            showInstant(parent, text, messageType);
        } else {
            try {
                // invokeAndWait returns once showInstant has run on the event thread. For a valid
                // type, that only queues the dialog.
                SwingUtilities.invokeAndWait(new ShowMessageTask(parent, text, messageType));
            } catch (Exception ex) {
                AppLog.logErrorThrowable(ex);
            }
        }

    }

    private static Object openDialog(Component parent, String text, int messageType, int optionType, String altMsg, boolean isModal) {
        return openDialog(parent, text, messageType, optionType, null, altMsg, isModal);
    }

    private static Object openDialog(Component parent, String text, int messageType, int optionType, Object[] options, String altMsg, boolean isModal) {
        return openDialog(parent, text, messageType, optionType, options, altMsg, isModal, true);
    }

    private static Object openDialog(Component parent, String text, int messageType, int optionType, Object[] options, String altMsg, boolean isModal, boolean useDialog) {
        Object answer = null;
        WindowState dialog;
        // Only this branch produces an answer, and the dialog is disposed as soon as input is
        // read.
        if (!WindowState.isValidMessageType(messageType) || isModal) {
            dialog = WindowState.showDialog(parent, text, messageType, optionType, options, altMsg, isModal, useDialog);
            answer = dialog.showAndGetInput();
            dialog.dispose();
        } else if (useDialog) {
            WindowController.modal.show(parent, text, messageType, optionType, altMsg, isModal);
        } else {
            WindowController.nonModal.show(parent, text, messageType, optionType, altMsg, isModal);
        }

        Object answerObj = null;
        // JOptionPane.UNINITIALIZED_VALUE, meaning no choice was made, is returned as null, the
        // same as the queued paths.
        if (answer != JOptionPane.UNINITIALIZED_VALUE) {
            answerObj = answer;
        }

        return answerObj;
    }

    public static void checkEdt() {
        if (!SwingUtilities.isEventDispatchThread()) {
            AppLog.failAssertion("this method should be called only from event dispatcher thread");
        }

    }

}
