package obtator.jconnection;

import java.awt.Window;

/**
 * Hides and disposes a window; a null window is ignored.
 */
final class WindowCloser {

	private WindowCloser() {
	}

	static void close(final Window window) {
		if (window == null) {
			return;
		}
		window.setVisible(false);
		window.dispose();
	}
}
