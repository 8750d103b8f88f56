package obtator.trader.common.document;

/**
 * Shows the field's state as its background and lets the field's updater know of the input.
 */
class LauncherFieldListener implements FilterListener {

    final LauncherTextField field;

    LauncherFieldListener(LauncherTextField field) {
        this.field = field;
    }

    @Override
    public void filterChanged(FilterEvent event) {
        field.setBackground(LauncherTextField.backgroundOf(field, event));
        field.refresh();
    }
}
