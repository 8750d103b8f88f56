package obtator.jclient;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * When the bulletin panel gets its size, the form takes the height that goes with it.
 */
class PanelResizeListener extends ComponentAdapter {
    final LoginPanel panel;

    PanelResizeListener(final LoginPanel panel) {
        this.panel = panel;
    }

    @Override
    public void componentResized(final ComponentEvent e) {
        final int height = LoginPanel.getComputedHeight(this.panel);
        if (height != this.panel.getPreferredSize().height) {
            this.panel.setPreferredSize(new Dimension(this.panel.getPreferredSize().width, height));
            this.panel.revalidate();
        }
    }
}
