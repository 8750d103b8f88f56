/*
 * Paint effect for launcher radio buttons that paints by handing the component, cast to
 * JComponent, to the radio button UI's paint method.
 */
package obtator.jtscomponents.plaf;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;

import obtator.jtscomponents.effect.PaintEffect;

class RadioFocusListener extends PaintEffect {
    final LauncherRadioButtonUI ui;

    private RadioFocusListener(final LauncherRadioButtonUI ui) {
        this.ui = ui;
    }

    /**
     * Takes a RadioButtonUIAccessMarker alongside the UI; only the UI is kept.
     */
    RadioFocusListener(final LauncherRadioButtonUI ui, final RadioButtonUIAccessMarker marker) {
        this(ui);
    }

    @Override
    public void paint(final Graphics g, final Component c) {
        ui.paint(g, (JComponent) c);
    }

}
