/*
 * Supplies an IndicatorCardPanel's preferred size: widest non-collapsed child by tallest child of
 * any kind.
 */
package obtator.jutils.inputmethod;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicPanelUI;

import obtator.jtscomponents.Collapsible;

class IndicatorPanelUI extends BasicPanelUI {
    final IndicatorCardPanel owner;

    IndicatorPanelUI(IndicatorCardPanel owner) {
        this.owner = owner;
    }

    // Collapsed components still count for the height but not for the width.
    @Override
    public Dimension getPreferredSize(JComponent c) {
        // Example: a collapsed 120x16 label, a 16x20 indicator and an empty label give 16x20; a
        // panel with no children gives 0x0.
        int maxWidth = 0;
        int maxHeight = 0;
        for (int index = 0; index < c.getComponentCount(); index++) {
            Component component = c.getComponent(index);
            Dimension size = component.getPreferredSize();
            if (!(component instanceof Collapsible) || !((Collapsible)component).isCollapsed()) {
                maxWidth = Math.max(size.width, maxWidth);
            }
            maxHeight = Math.max(size.height, maxHeight);
        }

        Dimension resultDim = new Dimension(maxWidth, maxHeight);
        return resultDim;
    }
}
