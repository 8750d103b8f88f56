package obtator.jauthentication;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import obtator.jutils.WindowState;
import obtator.trader.action.ButtonAction;
import obtator.jutils.inputmethod.DeliveryMethodOptionPaneUI;
import obtator.trader.common.tag.ConnectionStatus;
import obtator.trader.common.url.MiscUrls;

/**
 * Window helpers of the authentication dialogs: the owner window, running code on the event
 * thread with a given owner, and the option-pane dialogs that ask for a code.
 */
public final class SwingUtils {

    /**
     * OK of an option pane: takes over the typed text and closes with OK_OPTION.
     */
    public static final ButtonAction LEFT_ACTION = new ResetOptionPaneAction(new ConnectionStatus("OK"));

    /**
     * Cancel of an option pane.
     */
    public static final ButtonAction RIGHT_ACTION = new CancelOptionAction(new ConnectionStatus("Cancel"));

    private static final ConnectionStatus HELP = new ConnectionStatus("Help");

    /**
     * The help page of the code dialog being built, read by installActionPanel.
     */
    private static MiscUrls pendingHelp;

    private SwingUtils() {
    }

    /**
     * The window dialogs are owned by: the active window, else the default dialog owner, else the
     * first showing frame.
     */
    public static Window getActiveWindow() {
        Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if (window != null) {
            return window;
        }
        if (WindowState.defaultOwner != null) {
            return WindowState.defaultOwner;
        }
        for (Frame frame : Frame.getFrames()) {
            if (frame.isShowing()) {
                return frame;
            }
        }
        return null;
    }

    public static Window getOwner() {
        return getActiveWindow();
    }

    public static boolean isShowing(Window window) {
        return window != null && window.isShowing();
    }

    /**
     * Runs the task on the event thread with the given window as the default dialog owner.
     */
    public static void invokeOn(Window owner, Runnable task) {
        Runnable withOwner = () -> {
            Window previous = WindowState.defaultOwner;
            WindowState.defaultOwner = owner != null ? owner : previous;
            try {
                task.run();
            } finally {
                WindowState.defaultOwner = previous;
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            withOwner.run();
        } else {
            SwingUtilities.invokeLater(withOwner);
        }
    }

    public static void execute(Runnable task) {
        SwingUtilities.invokeLater(task);
    }

    /**
     * Runs the task once the modal dialog the parent shows is closed, or soon when it shows none.
     */
    public static void runAfterDialog(Window parent, Runnable task) {
        if (parent != null) {
            for (Window owned : parent.getOwnedWindows()) {
                if (owned instanceof JDialog && owned.isShowing() && ((JDialog) owned).isModal()) {
                    owned.addWindowListener(new WindowAdapter() {
                        @Override
                        public void windowClosed(WindowEvent e) {
                            owned.removeWindowListener(this);
                            SwingUtilities.invokeLater(task);
                        }
                    });
                    return;
                }
            }
        }
        SwingUtilities.invokeLater(task);
    }

    /**
     * An option-pane dialog asking for a code under the given title; the caller shows it and reads
     * its result.
     *
     * @param compact  token layout (challenge shown compactly)
     * @param closable the dialog may be closed without an answer (not modal)
     */
    public static WindowState createWindowState(Component owner, String title, MiscUrls help, boolean compact,
            boolean closable, ImageDialogBuilder builder) {
        return createCodeDialog(owner, title, help, compact, !closable, builder);
    }

    private static WindowState createCodeDialog(Component owner, String title, MiscUrls help, boolean compact,
            boolean modal, ImageDialogBuilder builder) {
        pendingHelp = help;
        try {
            return WindowState.createDialog(owner, title, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null,
                    null, true, modal, compact, false, builder, false);
        } finally {
            pendingHelp = null;
        }
    }

    /**
     * Shows the code dialog and waits for the answer.
     */
    public static AuthResponse showChallengeDialog(Component owner, String title, MiscUrls help, boolean compact,
            boolean closable, ImageDialogBuilder builder) {
        WindowState dialog = createCodeDialog(owner, title, help, compact, true, builder);
        dialog.showAndGetInput();
        return dialog.readResult();
    }

    /**
     * Lets the user pick how the security code is delivered; the label of the answer is the
     * method's name, or the answer is cancelled.
     */
    public static AuthResponse showDeliveryMethodDialog(Window owner, String message, int availableMethods) {
        JOptionPane pane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        DeliveryMethodOptionPaneUI ui = new DeliveryMethodOptionPaneUI(message, availableMethods);
        pane.setUI(ui);
        JDialog dialog = pane.createDialog(owner, message);
        dialog.setVisible(true);
        dialog.dispose();
        Object value = pane.getValue();
        boolean cancelled = !(value instanceof Integer) || (Integer) value != JOptionPane.OK_OPTION;
        return new AuthResponse(cancelled ? null : ui.getDeliveryMethod().name(), cancelled, false);
    }

    /**
     * Adds the button row of a code option pane: OK (submits through onSubmit), Cancel when the
     * settings allow it, and Help when the dialog has a help page.
     */
    public static void installActionPanel(JPanel panel, ImageDialogBuilder settings, ActionListener onSubmit,
            Border border, boolean shrunk) {
        JPanel buttons = new JPanel(new FlowLayout(shrunk ? FlowLayout.RIGHT : FlowLayout.CENTER, shrunk ? 5 : 15, 0));
        buttons.setOpaque(false);
        buttons.setBorder(border);
        JButton ok = LEFT_ACTION.createDefaultButton();
        ok.addActionListener(onSubmit);
        buttons.add(ok);
        if (settings.isAllowCancel()) {
            buttons.add(RIGHT_ACTION.createDefaultButton());
        }
        if (pendingHelp != null) {
            JButton help = new JButton();
            help.setAction(new ButtonClickAction(HELP, pendingHelp, help));
            buttons.add(help);
        }
        panel.add(buttons);
    }
}
