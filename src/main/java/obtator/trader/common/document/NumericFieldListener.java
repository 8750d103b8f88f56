/*
 * Each filter event recolors the numeric field: the error color while the event is active,
 * otherwise the current look and feel's TextField.background color.
 */
package obtator.trader.common.document;

import javax.swing.UIManager;

/**
 * Shows invalid numbers with the error background.
 */
class NumericFieldListener implements FilterListener {

    final NumericTextField field;

    NumericFieldListener(NumericTextField field) {
        this.field = field;
    }

    @Override
    public void filterChanged(FilterEvent event) {
        field.setBackground(event.isActive() ? NumericTextField.getErrorColor() : UIManager.getColor("TextField.background"));
    }
}
