/*
 * Window listener for a JOptionPane's dialog: closing the window sets the pane's value to null,
 * and the first focus gain selects the pane's initial value.
 */
package obtator.jutils;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

final class PaneWindowListener extends WindowAdapter {
	final JOptionPane pane;

	private boolean focusHandled = false;

	PaneWindowListener(JOptionPane pane) {
		this.pane = pane;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		pane.setValue((Object) (null));
	}

	@Override
	public void windowGainedFocus(WindowEvent e) {
		StringUtils[] ctxs = AppLog.getContexts();
		if (ctxs == null) {
			// only the first focus gain selects the initial value
			if (this.focusHandled) {
				return;
			}

			this.pane.selectInitialValue();
		}

		// With contexts set, a focus gain only records this flag and never selects the initial
		// value.
		this.focusHandled = true;
	}
}
