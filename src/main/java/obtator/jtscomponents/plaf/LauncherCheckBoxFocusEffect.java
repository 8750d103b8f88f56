/*
 * Supplies the focus decoration for launcher check boxes as a PaintEffect. paint strokes a 3-pixel
 * antialiased rectangle the size of the UI's default icon, in a color made from the UIManager
 * color "ModernSystemblue" with OPACITY_60. getLocation places that rectangle at the icon inside
 * the component's border insets.
 */
package obtator.jtscomponents.plaf;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;
import javax.swing.border.Border;

import obtator.jtscomponents.effect.PaintEffect;
import obtator.jtscomponents.plaf.modern.ModernColorAdjustment;

class LauncherCheckBoxFocusEffect extends PaintEffect {

    /**
     * Source of the default icon, whose size both sizes and positions the rectangle.
     */
    final LauncherCheckBoxUI ui;

    private LauncherCheckBoxFocusEffect(final LauncherCheckBoxUI ui) {
        this.ui = ui;
    }

    /**
     * Takes a CheckBoxUIAccessMarker alongside the UI; only the UI is kept.
     */
    LauncherCheckBoxFocusEffect(final LauncherCheckBoxUI ui, final CheckBoxUIAccessMarker marker) {
        this(ui);
    }

    @Override
    public void paint(final Graphics g, final Component c) {
        final Graphics2D graphics2D = (Graphics2D) g;
        graphics2D.setStroke(new BasicStroke(3));
        graphics2D.setColor(ModernColorAdjustment.adjustColor(UIManager.getColor("ModernSystemblue"), ModernColorAdjustment.OPACITY_60));
        graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        final Icon icon = ui.getDefaultIcon();
        final int iconHeight = icon.getIconHeight();
        graphics2D.drawRect(0, 0, icon.getIconWidth(), iconHeight);
    }

    @Override
    public Point getLocation(final Component component) {
        final int state = StateFlags.getStateB();
        // When StateFlags.getStateB() is zero, a component that is not a check box or has no
        // border gets the inherited defaultLocation.
        if (state == 0) {
            if (!(component instanceof JCheckBox)) {
                return defaultLocation;
            }
            if (((JCheckBox) component).getBorder() == null) {
                return defaultLocation;
            }
        }
        final Border border = ((JCheckBox) component).getBorder();
        // A missing border counts as zero insets.
        final Insets insets = border != null ? border.getBorderInsets(component) : new Insets(0, 0, 0, 0);
        int offset = 0;
        final int height = component.getHeight();
        final boolean modernIcon = ui.getDefaultIcon() instanceof ModernIcon;
        if (state == 0) {
            // Center modern icons vertically within the border insets
            if (modernIcon) {
                // Example: height 24, icon height 16, insets top 2 and bottom 2 give (24 - 16 - 2
                // - 2) / 2 = 2, so the point is (insets.left, 4); non-modern icons keep offset 0.
                offset = (height - ui.getDefaultIcon().getIconHeight() - insets.top - insets.bottom) / 2;
            }
        } else {
            // In any other state the nudge is a fixed 1 pixel for modern icons and none otherwise.
            offset = modernIcon ? 1 : 0;
        }
        return new Point(insets.left, insets.top + offset);
    }

}
