/*
 * Vertical stack of the login form's top panel, a scroll pane wrapping the fields panel, and
 * trailing glue. The constructor configures the scroll pane before initLayout, which creates both
 * child panels before sizing the scroll pane, because computePreferredHeight reads their preferred
 * sizes through getTopPanel and getBottomPanel. onEvent runs once at the end of layout and can
 * only hide the scroll pane, never show it again.
 */
package obtator.jclient;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import trader.common.Refreshable;

/**
 * A panel containing all of the main login application components.
 */
public class LoginContainerPanel extends JPanel implements Refreshable, TabbedPanelHost {
    /**
     * Ten pixels per wheel or arrow step on the vertical bar.
     */
    private static final int SCROLL_INCREMENT = 10;
    private static final int BORDER_GAP = 5;

    private LoginFieldsPanel fieldsPanel;
    private LoginPanel loginPanel;
    protected JScrollPane scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    @Override
    public LoginFormPanel getTopPanel() {

        return loginPanel;
    }

    @Override
    public LoginFieldsPanel getBottomPanel() {

        return fieldsPanel;
    }

    @Override
    public JScrollPane getScrollPane() {

        return scrollPane;
    }

    @Override
    public void refresh() {
        // nothing to refresh
    }

    /**
     * Constructor
     *
     * @param loginWindow
     *            - TWS login window that holds the login components
     */
    public LoginContainerPanel(BaseLoginWindow loginWindow) {
        super();

        scrollPane.setOpaque(false);
        scrollPane.getVerticalScrollBar().setUnitIncrement(SCROLL_INCREMENT);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, BORDER_GAP, BORDER_GAP));

        initLayout(loginWindow);
    }

    /**
     * initializing LoginContainerPanel layout
     *
     * @param loginWindow
     *            - TWS login window that holds the login components
     */
    protected void initLayout(BaseLoginWindow loginWindow) {

        loginWindow.registerComponent((JComponent) this);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        loginPanel = new LoginPanel(loginWindow);
        fieldsPanel = new LoginFieldsPanel(loginWindow);

        // This must come after both panels exist; called earlier, getTopPanel would return null.
        scrollPane.setPreferredSize(new Dimension(0, computePreferredHeight()));

        scrollPane.setViewportView(fieldsPanel);

        add(loginPanel);
        add(scrollPane);
        add(Box.createVerticalGlue());

        // Applies the current login-allowed state right after the components are added.
        onEvent(loginWindow);
    }

    /**
     * Hides the scroll pane when login is not allowed
     *
     * @param loginWindow
     *            - TWS login window that holds the login components
     */
    @Override
    public void onEvent(BaseLoginWindow loginWindow) {
        // When login is allowed nothing changes, so a pane hidden earlier stays hidden.
        boolean visible = loginWindow.isLoginAllowedNow();

        if (!visible) {
            scrollPane.setVisible(visible);
        }
    }

    public int computePreferredHeight() {
        boolean boolVal = BaseLoginWindow.getHeadline() != null;
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        int topHeight = getTopPanel().getPreferredSize().height;
        int mainHeight = topHeight + getBottomPanel().getPreferredSize().height;

        double maxHeight = screenSize.height * 0.85;
        int comparison = maxHeight < mainHeight ? -1 : maxHeight == mainHeight ? 0 : 1;

        // With a headline and the two panels together taller than 85% of the screen, the pane is
        // capped. For a 1000 px screen, a 300 px top and a 700 px bottom, the total of 1000
        // exceeds 850, so the result is 850 - 300 = 550. If the total fits, the bottom panel's own
        // preferred height is returned.
        if (boolVal) {

            if (comparison < 0) {
                return (int) (screenSize.height * 0.85) - topHeight;
            }
            comparison = getBottomPanel().getPreferredSize().height;
        }

        return comparison;
    }

}
