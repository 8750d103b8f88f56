/*
 * Paints a combo box's arrow button as a flat fill of its background color. It replaces the bevel
 * gradient that LauncherButtonUI draws for filled, enabled buttons and for pressed buttons.
 */
package obtator.jtscomponents.plaf;

import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

class ComboButtonUI extends LauncherButtonUI {
    final LauncherComboBoxUI comboUi;

    ComboButtonUI(LauncherComboBoxUI ui) {
        comboUi = ui;
    }

    @Override
    public void update(Graphics g, JComponent c) {
        // Unlike LauncherButtonUI.update, this fills the whole area whether or not the button is
        // enabled or content-filled.
        g.setColor(c.getBackground());
        g.fillRect(0, 0, c.getWidth(), c.getHeight());
        paint(g, c);
    }

    @Override
    protected void paintButtonPressed(Graphics g, AbstractButton b) {
        g.setColor(b.getBackground());
        g.fillRect(0, 0, b.getWidth(), b.getHeight());
    }

}
