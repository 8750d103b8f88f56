package obtator.jclient;

import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The row above the user name with the trading mode (live or paper) and the demo type; its
 * colours show the mode chosen.
 */
class AccessoryPanel extends JPanel {

    private final BaseLoginWindow window;
    private boolean paperMode;

    AccessoryPanel(final BaseLoginWindow window) {
        super(new FlowLayout(FlowLayout.LEFT));
        this.window = window;
        this.setOpaque(false);
    }

    /**
     * Moves the mode widgets into this row; the primary and secondary rows share them.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        final LoginFields fields = this.window.getModel();
        this.add(fields.getTradingModeLabel());
        this.add(fields.getTradingModeCombo());
        this.add(fields.getDemoTypeLabel());
        this.add(fields.getDemoTypeCombo());
        this.updateColors();
    }

    void setPaperMode(final boolean paperMode) {
        this.paperMode = paperMode;
        this.updateColors();
    }

    void updateColors() {
        final LoginFields fields = this.window.getModel();
        fields.getTradingModeLabel().setForeground(UIManager.getColor(this.paperMode ? "ModernprimaryText.foreground"
                : "ModernLaucherText.foreground"));
        fields.applyForeground();
        this.repaint();
    }
}
