package obtator.jutils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

class MessageDialogsTest {

    private static void collect(Component c, List<Component> out) {
        out.add(c);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, out);
            }
        }
    }

    private static String textOf(Component c) {
        if (c instanceof JLabel) {
            return ((JLabel) c).getText();
        }
        if (c instanceof JTextComponent) {
            return ((JTextComponent) c).getText();
        }
        return null;
    }

    private static WindowState findShowing(String text) {
        for (Window w : Window.getWindows()) {
            if (w instanceof WindowState && w.isShowing()) {
                List<Component> all = new ArrayList<>();
                collect(w, all);
                for (Component c : all) {
                    String t = textOf(c);
                    if (t != null && t.contains(text)) {
                        return (WindowState) w;
                    }
                }
            }
        }
        return null;
    }

    /** The job: a message shown from any thread comes up in a dialog, and its OK button closes it. */
    @Test
    void messageShowsInADialogThatItsButtonCloses() throws Exception {
        String text = "The download settings are not valid";
        MessageDialogs.showMessage(null, text);

        WindowState dialog = null;
        long end = System.currentTimeMillis() + 10000;
        while (dialog == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            AtomicReference<WindowState> found = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> found.set(findShowing(text)));
            dialog = found.get();
        }
        assertNotNull(dialog, "a dialog shows the message");
        assertTrue(dialog.isModal());

        WindowState shown = dialog;
        AtomicReference<AbstractButton> button = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            List<Component> all = new ArrayList<>();
            collect(shown, all);
            for (Component c : all) {
                if (c instanceof AbstractButton && ((AbstractButton) c).isShowing()
                        && UIManager.getString("OptionPane.okButtonText").equals(((AbstractButton) c).getText())) {
                    button.set((AbstractButton) c);
                }
            }
        });
        assertNotNull(button.get(), "the dialog has an OK button");
        SwingUtilities.invokeLater(button.get()::doClick);

        end = System.currentTimeMillis() + 10000;
        boolean showing = true;
        while (showing && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            AtomicReference<Boolean> s = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> s.set(shown.isShowing()));
            showing = s.get();
        }
        assertFalse(showing, "the button closed the dialog");
    }
}
