package obtator.jtscomponents;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * A popup under a text field listing entries to pick from (the saved logins under the user-name
 * field). Picking an entry tells the host, then the handler.
 */
public class SelectionPopup {

    private final JTextComponent field;
    private final JPopupMenu menu = new JPopupMenu();

    public SelectionPopup(JTextComponent field, List<? extends SelectableItem> items,
            final ItemSelectionListener host, final ItemSelectionListener handler) {
        this.field = field;
        menu.setFocusable(false);
        for (final SelectableItem item : items) {
            JMenuItem menuItem = new JMenuItem(item.getText());
            menuItem.addActionListener(e -> {
                if (host != null) {
                    host.itemSelected(item);
                }
                if (handler != null) {
                    handler.itemSelected(item);
                }
            });
            menu.add(menuItem);
        }
    }

    /**
     * Shows the popup right below the field, at least as wide as the field.
     */
    public void show() {
        if (menu.getComponentCount() == 0 || !field.isShowing()) {
            return;
        }
        Dimension size = menu.getPreferredSize();
        menu.setPopupSize(Math.max(size.width, field.getWidth()), size.height);
        menu.show(field, 0, field.getHeight());
    }
}
