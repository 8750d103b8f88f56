package obtator.jtscomponents.plaf;

import javax.swing.UIDefaults;

/**
 * Value of "List.cellRenderer": each list that asks gets its own renderer, which tints the
 * selected row with the theme's selection colour.
 */
class CellRendererPlaceholder implements UIDefaults.ActiveValue {

    @Override
    public Object createValue(UIDefaults table) {
        return new SelectedItemRenderer(null);
    }
}
