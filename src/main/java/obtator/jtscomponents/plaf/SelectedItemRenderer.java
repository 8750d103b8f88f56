/*
 * Wraps the default list renderer and tints selected cells with the selection color from
 * PlafSupport's selection scheme, which it reads again on every call.
 */
package obtator.jtscomponents.plaf;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import obtator.jutils.ColorUtils;

// Renderer that blends the theme's selection color into the background of selected cells
class SelectedItemRenderer extends DefaultListCellRenderer {
    final ThemeAccess theme;

    SelectedItemRenderer(ThemeAccess theme) {
        this.theme = theme;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,  boolean isSelected, boolean hasFocus) {
        final Component l = super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);

        if (isSelected) {
            final Color selected = PlafSupport.getSelectionScheme().getSelectionColor();
            // Blends the background the default renderer chose for this selected cell with the
            // scheme color, passing 0.35 as the amount. Unselected cells are not affected, since
            // the default renderer resets the background on every call.
            l.setBackground(ColorUtils.blend(l.getBackground(), selected, .35f));
        }

        return l;
    }
}
