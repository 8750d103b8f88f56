/*
 * Mouse listener for an ad image container: it shows a hand cursor while the pointer is over the
 * container, restores the inherited cursor on exit, and forwards clicks to onImageClicked.
 */
package obtator.feature.welcome.ads;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AdMouseListener extends MouseAdapter {

    final AdImageContainer panel;

    AdMouseListener(AdImageContainer _panel) {
        panel = _panel;
    }

    @Override
    public void mouseEntered(MouseEvent _e) {
        panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseExited(MouseEvent _e) {
        panel.setCursor(null);
    }

    @Override
    public void mouseClicked(MouseEvent _e) {
        panel.onImageClicked();
    }

}
