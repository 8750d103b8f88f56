package obtator.jtscomponents.plaf;

import javax.swing.JList;

/**
 * Gives popup lists the launcher's look: the selection shown by a tint of the theme's selection
 * colour.
 */
final class ListStyler {

    private ListStyler() {
    }

    static void applyTo(JList list) {
        list.setCellRenderer(new SelectedItemRenderer(null));
        list.setBorder(null);
    }
}
