package obtator.jclient;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * When the bulletin panel gets its size, the form takes the height that goes with it and the window
 * the size the form needs.
 */
class PanelResizeListener extends ComponentAdapter {
    final LoginPanel panel;

    PanelResizeListener(final LoginPanel panel) {
        this.panel = panel;
    }

    @Override
    public void componentResized(final ComponentEvent e) {
        final int height = LoginPanel.getComputedHeight(this.panel);
        // The vertical layout sizes itself from its content.
        if (!LoginLayout.isVertical() && height != this.panel.getPreferredSize().height) {
            this.panel.setPreferredSize(new Dimension(this.panel.getPreferredSize().width, height));
            this.panel.revalidate();
        }
        // The window takes the size the form now needs.
        this.panel.parent.pack();
    }
}
