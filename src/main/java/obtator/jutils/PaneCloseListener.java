package obtator.jutils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;

/**
 * Hides the dialog once its option pane has a value or an input value, as JOptionPane's own
 * dialogs do. A null value (the window was closed) clears the flag, so the window hidden for the
 * dialog is not brought back.
 */
final class PaneCloseListener implements PropertyChangeListener {
    private final JOptionPane pane;
    private final AtomicBoolean shownFlag;
    private final WindowState dialog;

    PaneCloseListener(JOptionPane pane, AtomicBoolean shownFlag, WindowState dialog) {
        this.pane = pane;
        this.shownFlag = shownFlag;
        this.dialog = dialog;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        String name = event.getPropertyName();
        if (!this.dialog.isVisible() || event.getSource() != this.pane
                || !(JOptionPane.VALUE_PROPERTY.equals(name) || JOptionPane.INPUT_VALUE_PROPERTY.equals(name))) {
            return;
        }
        Object value = event.getNewValue();
        if (value == JOptionPane.UNINITIALIZED_VALUE) {
            return;
        }
        if (value == null) {
            this.shownFlag.set(false);
        }
        this.dialog.setVisible(false);
    }
}
