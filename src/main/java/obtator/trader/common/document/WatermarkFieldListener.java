/*
 * On each filter event, the password field's background is replaced by the color
 * WatermarkPasswordField.backgroundOf derives from the field and that event.
 */
package obtator.trader.common.document;

/**
 * Shows the password field's state as its background.
 */
class WatermarkFieldListener implements FilterListener {

    final WatermarkPasswordField field;

    WatermarkFieldListener(WatermarkPasswordField field) {
        this.field = field;
    }

    @Override
    public void filterChanged(FilterEvent event) {
        field.setBackground(WatermarkPasswordField.backgroundOf(field, event));
    }
}
