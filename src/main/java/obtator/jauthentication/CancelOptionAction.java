/*
 * Button action that finds the JOptionPane enclosing the event's source and sets its value to
 * CANCEL_OPTION, which is what the pane reports as the user's choice.
 */
package obtator.jauthentication;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import obtator.trader.action.ButtonAction;
import obtator.trader.common.tag.ConnectionStatus;

final class CancelOptionAction extends ButtonAction {
    CancelOptionAction(final ConnectionStatus hint) {
        super(hint);
    }

    @Override
    public void performAction(final ActionEvent e) {
        // The event source must be a Component nested inside a JOptionPane, since both the cast
        // and the setValue call below depend on it.
        JOptionPane dialog = (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, (Component) e.getSource());
        int result = JOptionPane.CANCEL_OPTION;
        dialog.setValue(new Integer(result));
    }
}
