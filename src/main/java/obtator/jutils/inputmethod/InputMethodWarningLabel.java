/*
 * Warning label with an icon and tooltip, hidden at first, that registers itself on its input
 * field under the INDICATOR client property so code holding the field can find it. Through
 * Collapsible it lets IndicatorPanelUI ignore its width while hidden.
 */
package obtator.jutils.inputmethod;

import javax.swing.JLabel;
import javax.swing.JTextField;

import obtator.ji18n.Localizer;
import obtator.jtscomponents.Collapsible;
import obtator.trader.common.LauncherImages;

class InputMethodWarningLabel extends JLabel implements Collapsible {
    private final boolean showIndicator;

    private final boolean getShowIndicator() {
        return showIndicator;
    }

    private InputMethodWarningLabel(JTextField inputField, boolean showIndicator) {
        super(Localizer.translate("Input_Method_Warning"));
        this.showIndicator = showIndicator;
        setIcon(LauncherImages.WARNING.getIcon());
        setVisible(false);
        setToolTipText(Localizer.translate("Input_Method_Warning_Tooltip"));
        // A null field is accepted; the label is then simply not registered.
        if (inputField == null) {
            return;
        }
        inputField.putClientProperty("INDICATOR", this);
    }

    @Override
    public boolean isCollapsed() {
        // Only labels built with showIndicator collapse; others keep their width even when hidden.
        return showIndicator && !isVisible();
    }

    /**
     * marker is not used; this constructor only delegates.
     */
    InputMethodWarningLabel(JTextField inputField, boolean showIndicator, AccessMarker marker) {
        this(inputField, showIndicator);
    }

    static boolean showIndicatorOf(InputMethodWarningLabel label) {
        return label.getShowIndicator();
    }
}
