/*
 * Visits the keyboard's components and, for each button tagged with a virtual key, resets its text
 * to that key's label for the keyboard's current shift state; leaving a component does nothing.
 */
package obtator.jclient;

import java.awt.Component;

import javax.swing.AbstractButton;

import obtator.trader.common.traverse.ComponentVisitor;

/**
 * Relabels the letter keys after Shift: upper case while shifted.
 */
class ShiftTraversalTask implements ComponentVisitor {
    private final KeyboardPanel keyboard;

    ShiftTraversalTask(final KeyboardPanel keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public void enter(final Component component) {
        if (component instanceof AbstractButton) {
            final Object key = ((AbstractButton) component).getClientProperty(LetterKey.KEY_PROPERTY);
            // Buttons without that client property, or with a value of another type, keep their
            // text.
            if (key instanceof VirtualKey) {
                ((AbstractButton) component).setText(((VirtualKey) key).getLabel(KeyboardPanel.isShifted(this.keyboard)));
            }
        }
    }

    @Override
    public void exit(final Component component) {
    }
}
