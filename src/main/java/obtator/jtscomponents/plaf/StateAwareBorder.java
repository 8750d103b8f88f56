/*
 * Paints a button's border by delegating to one of four supplied borders, chosen from the button
 * model's state. It reports insets large enough for any of the four, so the content does not shift
 * when the state changes. Components that are not buttons get no border painted. All four borders
 * must be non-null, because both painting and insets call them directly.
 */
package obtator.jtscomponents.plaf;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

/**
 * State aware border for a button.
 */
@SuppressWarnings({"MagicNumber", "InstanceVariableNamingConvention"})
public class StateAwareBorder extends AbstractBorder {
    protected Border rolloverBorder;
    protected Border disabledBorder;
    protected Border pressedBorder;
    protected Border armedBorder;

    public StateAwareBorder(Border disabledBorder, Border rolloverBorder, Border pressedBorder, Border armedBorder) {
        this.disabledBorder = disabledBorder;
        this.rolloverBorder = rolloverBorder;
        this.pressedBorder = pressedBorder;
        this.armedBorder = armedBorder;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        if (!(c instanceof AbstractButton)) return;

        final ButtonModel model = ((AbstractButton)c).getModel();
        // The order decides which border wins when several flags are set: disabled first, then
        // armed, pressed and rollover. A button held down with the mouse over it is both armed and
        // pressed, so it shows the armed border. Pressed alone happens while the mouse is dragged
        // off a held button.
        if (!model.isEnabled()) {
            disabledBorder.paintBorder(c, g, x, y, width, height);
        } else if (model.isArmed()) {
            armedBorder.paintBorder(c, g, x, y, width, height);
        } else if (model.isPressed()) {
            pressedBorder.paintBorder(c, g, x, y, width, height);
        } else if (model.isRollover()) {
            rolloverBorder.paintBorder(c, g, x, y, width, height);
        } else {
            // An enabled button with no active state reuses the disabled border.
            disabledBorder.paintBorder(c, g, x, y, width, height);
        }
    }

    @Override
    public Insets getBorderInsets(Component c, Insets i) {
        final Insets armedInsets = armedBorder.getBorderInsets(c);
        final Insets pressedInsets = pressedBorder.getBorderInsets(c);
        final Insets rolloverInsets = rolloverBorder.getBorderInsets(c);
        final Insets disabledInsets = disabledBorder.getBorderInsets(c);

        // Each side takes the largest of the four values. For example, tops of 1, 3, 2 and 0 give
        // 3.
        i.top = Math.max(Math.max(armedInsets.top, pressedInsets.top), Math.max(rolloverInsets.top, disabledInsets.top));
        i.left = Math.max(Math.max(armedInsets.left, pressedInsets.left), Math.max(rolloverInsets.left, disabledInsets.left));
        i.bottom = Math.max(Math.max(armedInsets.bottom, pressedInsets.bottom), Math.max(rolloverInsets.bottom, disabledInsets.bottom));
        i.right = Math.max(Math.max(armedInsets.right, pressedInsets.right), Math.max(rolloverInsets.right, disabledInsets.right));
        return i;
    }

    @Override
    public Insets getBorderInsets(Component c) {
        // Allocates a fresh Insets object, so the caller may modify the result.
        return getBorderInsets(c, new Insets(0, 0, 0, 0));
    }
}
