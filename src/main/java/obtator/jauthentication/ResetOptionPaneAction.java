/*
 * Button action that finds the enclosing JOptionPane, has its BasicOptionPaneUI reset the input
 * value through reflection, and then sets the pane's value to OK_OPTION.
 */
package obtator.jauthentication;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicOptionPaneUI;

import obtator.jutils.AppLog;
import obtator.trader.action.ButtonAction;
import obtator.trader.common.tag.ConnectionStatus;

final class ResetOptionPaneAction extends ButtonAction {
    ResetOptionPaneAction(final ConnectionStatus hint) {
        super(hint);
    }

    @Override
    public void performAction(final ActionEvent e) {
        final JOptionPane dialog = (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, (Component) e.getSource());
        // The cast requires the pane's UI to be a BasicOptionPaneUI or a subclass of it.
        BasicOptionPaneUI optionPane = (BasicOptionPaneUI) dialog.getUI();
        try {
            // resetInputValue is protected in BasicOptionPaneUI, so it is looked up and made
            // accessible; if that fails, the error is logged and OK is still set.
            Method reset = BasicOptionPaneUI.class.getDeclaredMethod("resetInputValue");
            reset.setAccessible(true);
            reset.invoke(optionPane);
        } catch (Exception ex) {
            AppLog.logCatching(ex);
        }
        int result = JOptionPane.OK_OPTION;
        dialog.setValue(new Integer(result));
    }
}
