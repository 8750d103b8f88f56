/*
 * CardLayout panel holding the warning label, an indicator and an empty card, starting on the
 * empty card; with showIndicator set it takes its preferred size from IndicatorPanelUI.
 */
package obtator.jutils.inputmethod;

import java.awt.CardLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

class IndicatorCardPanel extends JPanel {
    private final boolean showIndicator;

    private final boolean getShowIndicator() {
        return showIndicator;
    }

    private IndicatorCardPanel(JLabel warningLabel, boolean showIndicator) {
        super(new CardLayout(0, 0));
        setOpaque(false);
        this.showIndicator = showIndicator;
        add("ANOTHER", warningLabel);
        add("INDICATOR", IndicatorFactory.createIndicator(showIndicator));
        add("NONE", new JLabel());
        if (showIndicator) {
            setUI(new IndicatorPanelUI(this));
        }
        CardLayout cardLayout = (CardLayout)this.getLayout();
        // last() shows the NONE card, the one added last, so nothing is visible at first.
        cardLayout.last(this);
    }

    /**
     * marker is not used; this constructor only delegates.
     */
    IndicatorCardPanel(JLabel warningLabel, boolean showIndicator, AccessMarker marker) {
        this(warningLabel, showIndicator);
    }

    static boolean showIndicatorOf(IndicatorCardPanel panel) {
        return panel.getShowIndicator();
    }
}
