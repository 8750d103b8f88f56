/*
 * Tracks mouse motion over the channel list and passes the hovered entry's channel, or null, to
 * the dialog's tooltip helper.
 */
package obtator.jauthentication;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JList;

/**
 * Shows the description of the channel under the mouse as the list's tooltip.
 */
class ChannelListMouseListener extends MouseMotionAdapter {
    final ChannelSelectDialog dialog;

    ChannelListMouseListener(ChannelSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        JList<?> list = (JList<?>) e.getSource();
        // Returns -1 for an empty list; otherwise it gives the nearest index, even below the last
        // row.
        int index = list.locationToIndex(e.getPoint());
        Object item = index < 0 ? null : list.getModel().getElementAt(index);
        // Entries that are not ListItem give null.
        ChannelSelectDialog.showTooltip(e, list, item instanceof ListItem ? ListItem.getChannel((ListItem) item) : null);
    }
}
