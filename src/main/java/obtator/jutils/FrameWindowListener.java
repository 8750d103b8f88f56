/*
 * Clears the owning WindowController's dialog, via setDialog with null, whenever its frame is
 * closing or has closed.
 */
package obtator.jutils;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FrameWindowListener extends WindowAdapter {
	final WindowController owner;

	FrameWindowListener(WindowController windowTable) {
		this.owner = windowTable;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		WindowController.setDialog(this.owner, (WindowState) null);
	}

	@Override
	public void windowClosed(WindowEvent e) {
		WindowController.setDialog(this.owner, (WindowState) null);
	}
}
