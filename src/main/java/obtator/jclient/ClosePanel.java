package obtator.jclient;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * Holds a part of the window that must let go of its resources (such as an embedded browser)
 * before the window closes.
 */
class ClosePanel extends JPanel {

    private final Runnable release;

    /**
     * @param release frees what the content holds (run when the window closes)
     */
    ClosePanel(final Component content, final Runnable release) {
        super(new BorderLayout());
        this.release = release;
        this.setOpaque(false);
        this.add(content, BorderLayout.CENTER);
    }

    /**
     * Hides the content, so nothing repaints it while it is taken down.
     */
    static void beforeClose(final ClosePanel panel) {
        panel.setVisible(false);
    }

    /**
     * Takes the content out of the window so its resources can be freed.
     */
    static void releaseResources(final ClosePanel panel) {
        panel.removeAll();
        panel.release.run();
    }
}
