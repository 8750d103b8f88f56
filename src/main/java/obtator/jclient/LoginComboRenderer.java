/*
 * Picks the value a combo cell shows, then hands it to the default list renderer. A DemoUser
 * becomes its demo type, null becomes emptyText, and any other value passes unchanged.
 */
package obtator.jclient;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import obtator.trader.common.url.DemoUser;

/**
 * Shows a demo type by its name; the default is used for any other value.
 */
class LoginComboRenderer extends DefaultListCellRenderer {
    private final String emptyText;

    LoginComboRenderer(final String emptyText) {
        this.emptyText = emptyText;
    }

    @Override
    public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
            final boolean isSelected, final boolean cellHasFocus) {
        // A combo with nothing selected renders null at index -1, so that cell shows emptyText
        // instead of a blank.
        final Object shown = value instanceof DemoUser ? ((DemoUser) value).getDemoType() : value == null ? this.emptyText : value;
        return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
    }
}
