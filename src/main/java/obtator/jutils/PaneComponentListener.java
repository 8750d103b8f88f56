package obtator.jutils;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JOptionPane;

/**
 * Clears the pane's value each time its dialog is shown, so an answer from an earlier showing is
 * not read again.
 */
final class PaneComponentListener extends ComponentAdapter {
    private final JOptionPane pane;

    PaneComponentListener(JOptionPane pane) {
        this.pane = pane;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        this.pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
    }
}
