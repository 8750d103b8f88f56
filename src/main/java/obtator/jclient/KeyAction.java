package obtator.jclient;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import trader.common.IconSource;

/**
 * A key of the on-screen keyboard that acts on the keyboard itself rather than typing; shown as
 * the icon of its look-and-feel key.
 */
abstract class KeyAction extends MouseAdapter {
    final KeyboardPanel keyboard;
    private final JLabel label;

    KeyAction(final KeyboardPanel keyboard, final String iconKey) {
        this.keyboard = keyboard;
        final Object icon = UIManager.get(iconKey);
        // The themes keep these images as IconSource.
        this.label = new JLabel(icon instanceof IconSource ? ((IconSource) icon).getIcon() : (Icon) icon, SwingConstants.CENTER);
        this.label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        this.label.addMouseListener(this);
    }

    JComponent getLabel() {
        return this.label;
    }

    abstract void onPressed();

    @Override
    public void mouseClicked(final MouseEvent e) {
        this.onPressed();
    }
}
