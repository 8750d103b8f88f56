/*
 * Top part of the login form, building on LoginFormPanel. initComponents decides whether a logo
 * label is created. buildLayout appends a centred fields panel holding either the demo fields
 * (setupDemoPanel2) or the regular demo label, credentials, settings and caption rows, then the
 * bottom panel and glue, and finally calls onTradingModeChanged. setDemoPanelVisible later toggles
 * those parts, and computeHeight picks one of the height constants. Most choices depend on whether
 * BaseLoginWindow.getHeadline() is non-null and on the parent window's demo and trading modes.
 */
package obtator.jclient;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import trader.common.IconSource;
import obtator.jclient.ModernLoginUIConstants.Size;
import obtator.jsetting.IniFile;
import obtator.jtscomponents.plaf.modern.ModernFontSizeSelection;
import obtator.trader.common.UiComponents;
import obtator.trader.common.tag.CompetitionTags;
import obtator.trader.common.url.MiscUrls;

/**
 * Basic panel for login window.
 */
public class LoginPanel extends LoginFormPanel {

    private static final Logger LOGGER = LogManager.getLogger(LoginPanel.class);

    /**
     * Height constants returned by computeHeight: 550 when the gstat panel has height, otherwise
     * 500 or 440 depending on MiscUrls.isWbDemoDirect().
     */
    private static final int  DEFAULT_HEIGHT = 700;
    private static final int  COMPACT_HEIGHT = 440;
    private static final int  STANDARD_HEIGHT = 500;
    private static final int  DEMO_HEIGHT = 550;
    private static final int  EXPANDED_HEIGHT = 800;

    private JPanel captionPanel;

    /**
     * @return the preferred height for the current display mode
     */
    @Override
    protected int getPreferredHeight() {
        return computeHeight();
    }

    @Override
    protected int getPreferredWidth() {

        int width;
        boolean hasHeadline = BaseLoginWindow.getHeadline() != null;
        boolean demoMode = parent.isDemoMode();

        if (demoMode) {
            width = 1;
        } else {
            width = 0;
        }

        // With a headline the width is 700, or 800 in demo mode.
        if (hasHeadline) {
            width = (width == 0) ? 700 : 800;
        }

        return width;
    }

    /**
     * Constructor
     *
     * @param loginWindow
     *            - TWS login window that holds the login components
     */
    public LoginPanel(BaseLoginWindow loginWindow) {
        super(loginWindow);
    }

    @Override
    protected void initComponents() {

        boolean hasHeadline = BaseLoginWindow.getHeadline() != null;

        // With a headline, a trading-mode window that is not in demo mode gets no logo at all.
        // Otherwise the logo is created only when the display is not compact. Without a headline,
        // the logo is created only when not in trading mode.
        boolean hasLogo = parent.isTradingMode();
        if (hasHeadline) {
            if (hasLogo && !parent.isDemoMode()) {
                return;
            }
            hasLogo = DisplayMode.isCompactDisplay();
        }

        if (!hasLogo) {
            logoLabel = createImageLabel((IconSource) UIManager.get("ModernIBLogo"));
        }

    }

    @Override
    protected void buildLayout() {

        boolean hasHeadline = BaseLoginWindow.getHeadline() != null;

        super.buildLayout();

        JPanel currentPanel;
        if (hasHeadline) {

            // An extra XL gap precedes the fields in demo mode.
            if (parent.isDemoMode()) {
                add(ModernLoginUIConstants.get(Size.XL));
            }

            currentPanel = new JPanel();

        } else {

            currentPanel = new JPanel();
        }

        currentPanel.setOpaque(false);
        // The fields panel is added with default GridBagConstraints, so it keeps its preferred
        // size and stays centred in this row.
        currentPanel.setLayout(new GridBagLayout());

        add(wrapInRow(currentPanel));

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setOpaque(false);

        if (hasHeadline) {

            fieldsPanel.setLayout(new BoxLayout(fieldsPanel, BoxLayout.Y_AXIS));

            // The gstat panel's resize listener lets this panel react when the gstat panel changes
            // size; computeHeight returns DEMO_HEIGHT once that panel has a non-zero height.
            if (!DisplayMode.isCompactDisplay()) {

                JPanel gstatPanel = parent.getGstatPanel();

                gstatPanel.addComponentListener(new PanelResizeListener(this));
                fieldsPanel.add(gstatPanel);
                fieldsPanel.add(ModernLoginUIConstants.get(Size.L));
            } else {
                fieldsPanel.add(createTitlePanel(CompetitionTags.TRADER_WORKSTATION.getText()), 0.0f);
            }

        } else {
            fieldsPanel.add(createTitlePanel(CompetitionTags.TRADER_WORKSTATION.getText()), 0.0f);
        }

        LoginMode loginMode = parent.getLoginMode();
        boolean demoFieldsAdded = false;

        if (hasHeadline) {

            // Created before the demo branch, because setupDemoPanel2 adds captionPanel; the
            // regular branch below creates it again.
            captionPanel = createCaptionPanel();

            // The login mode is asked for demo caption fields only when a headline exists.
            if (loginMode.addDemoCaptionFields()) {

                setupDemoPanel2(fieldsPanel);
                demoFieldsAdded = true;
            }
        }

        // the demo panel replaces the regular login fields
        if (!demoFieldsAdded) {

            Font scaledFont = getTextFont();
            // The text font is scaled once more by the window's font sizer before the demo label
            // uses it.
            Font font = BaseLoginWindow.getFontSizer().scale(scaledFont);
            parent.getDemoLabel().setFont(font);

            fieldsPanel.add(parent.getDemoLabel());

            fieldsPanel.add(ModernLoginUIConstants.get(Size.M));

            fieldsPanel.add(createCredentialsPanel(parent.getLoginField(), parent.getPasswordField()));

            if (hasHeadline) {

                if (parent.getDemoNotice() != null) {

                    fieldsPanel.add(createDemoNoticePanel());
                }
            }

            boolean demoMode = parent.isDemoMode();

            LoginWindow loginWindow;

            if (hasHeadline) {
                if (demoMode) {
                    fieldsPanel.add(ModernLoginUIConstants.get(Size.L));
                }

                // With a headline, the LoginWindow-only rows are skipped for other parents.
                // Without a headline, the parent is cast only in demo mode, so a demo-mode parent
                // must be a LoginWindow.
                loginWindow = parent instanceof LoginWindow ? (LoginWindow) parent : null;
            } else {
                loginWindow = demoMode ? (LoginWindow) parent : null;
            }

            if (hasHeadline) {

                if (loginWindow != null) {

                    if (MiscUrls.isWbDemoDirect()) {
                        fieldsPanel.add(ModernLoginUIConstants.get(Size.L));
                        // In the regular layout the migrate-settings check box is added but
                        // hidden; setupDemoPanel2 is the path that shows it.
                        fieldsPanel.add(loginWindow.getMigrateSettingsCheckBox());
                        loginWindow.getMigrateSettingsCheckBox().setVisible(false);
                    }

                }

                fieldsPanel.add(createStoreSettingsPanel());
                fieldsPanel.add(ModernLoginUIConstants.get(Size.M));

                captionPanel = createCaptionPanel();
                fieldsPanel.add(captionPanel);
            }

            if (hasHeadline) {
                if (loginWindow != null) {
                    fieldsPanel.add(ModernLoginUIConstants.get(Size.S));
                    // The radio panel is placed here hidden; setupDemoPanel2 adds it visible
                    // instead.
                    fieldsPanel.add(loginWindow.getRadioPanel());
                    loginWindow.getRadioPanel().setVisible(false);
                }
            } else if (loginWindow != null) {
                loginWindow.getRadioPanel().setVisible(false);
            }
        }

        currentPanel.add(fieldsPanel, new GridBagConstraints());

        add(createBottomPanel());

        add(Box.createVerticalGlue());
        // Runs after every component is in place, so the trading-mode update can reach all of
        // them.
        onTradingModeChanged();
    }

    /**
     * @return the panel holding the caption label and caption text
     */
    protected JPanel createCaptionPanel() {

        JLabel captionLabel = parent.getCaptionLabel();
        Font font = getTextFont();
        Font scaledFont = ModernFontSizeSelection.getScaledFont(font, ModernFontSizeSelection.SMALL);
        captionLabel.setFont(scaledFont);
        captionLabel.setOpaque(false);

        boolean hasHeadline = BaseLoginWindow.getHeadline() != null;

        captionLabel.setForeground(UIManager.getColor("LoginInputhintText.foreground"));

        JTextPane captionText = parent.getCaptionPane();
        captionText.setFont(scaledFont);
        captionText.setOpaque(false);

        FlowLayout layout = new FlowLayout(DisplayMode.isCompactDisplay() ? FlowLayout.LEFT : FlowLayout.CENTER);
        JPanel panel = new JPanel(layout);
        panel.setOpaque(false);

        if (hasHeadline) {

            // When IniFile is enabled and a LoginWindow has demo login disabled, the caption label
            // text is cleared while the caption pane stays.
            if (IniFile.isEnabled()) {
                if (parent instanceof LoginWindow) {
                    if (!((LoginWindow) parent).isLoginToDemoEnabled()) {
                        captionLabel.setText("");
                    }
                }
            }

            // Without a headline the returned panel is empty.
            panel.add(UiComponents.createTransparentBoxPanel(BoxLayout.X_AXIS,
                new Component[] {captionLabel, captionText}));
        }
        return panel;
    }

    /**
     * Adds the demo login fields to the given panel.
     *
     * @param fieldsPanel
     *            the main panel that holds all the fields
     */
    protected void setupDemoPanel2(JPanel fieldsPanel) {

        boolean hasHeadline = BaseLoginWindow.getHeadline() != null;

        // The user name field starts with the focused border; setDemoPanelVisible(true) later
        // switches it to the normal border when a headline exists.
        userNamePanel = createUserNameField(parent.getLoginField());
        userNamePanel.setBorder(focusedFieldBorder);
        fieldsPanel.add(userNamePanel);

        LoginWindow loginWindow;

        if (hasHeadline) {
            loginWindow = parent instanceof LoginWindow ? (LoginWindow) parent : null;
        } else {
            // Without a headline the parent is cast unconditionally, so this path requires a
            // LoginWindow parent.
            loginWindow = (LoginWindow) parent;
        }

        if (hasHeadline) {

            if (loginWindow != null) {

                if (MiscUrls.isWbDemoDirect()) {
                    fieldsPanel.add(ModernLoginUIConstants.get(Size.L));
                    // In the demo layout the migrate-settings check box is shown, unlike in the
                    // regular layout.
                    loginWindow.getMigrateSettingsCheckBox().setVisible(true);
                    fieldsPanel.add(loginWindow.getMigrateSettingsCheckBox());
                    LOGGER.trace("setupDemoPanel(): {}", loginWindow.getMigrateSettingsCheckBox().isVisible());
                }

            }

            fieldsPanel.add(ModernLoginUIConstants.get(Size.L));
            fieldsPanel.add(createStoreSettingsPanel());
            // Uses the captionPanel that buildLayout created just before calling this method.
            fieldsPanel.add(captionPanel);
        }

        if (hasHeadline) {
            if (loginWindow != null) {
                loginWindow.getRadioPanel().setVisible(true);
                fieldsPanel.add(loginWindow.getRadioPanel());
            }
        }

    }

    /**
     * Shows or hides the login input fields and updates the user name border.
     *
     * @param visible
     *            - whether the login fields should be visible
     */
    public void setDemoPanelVisible(boolean visible) {

        // Both with and without a headline, the accessory panel, demo label and password panel
        // follow the visible flag.
        getAccessoryPanel().setVisible(visible);

        boolean hasHeadline = BaseLoginWindow.getHeadline() != null;

        parent.getDemoLabel().setVisible(visible);
        getPasswordPanel().setVisible(visible);

        JPanel panel = userNamePanel;
        // With a headline and visible true, the caption is shown and the user name field gets the
        // normal border before returning. With a headline and visible false, the caption is hidden
        // and the field gets the focused border. Without a headline, the field always gets the
        // focused border.
        if (hasHeadline) {

            captionPanel.setVisible(visible);
            if (visible) {
                userNamePanel.setBorder(fieldBorder);
                if (hasHeadline) {
                    return;
                }
            }

            panel = userNamePanel;
        }

        panel.setBorder(focusedFieldBorder);

    }

    private int computeHeight() {

        boolean hasHeadline = BaseLoginWindow.getHeadline() != null;
        int height = DisplayMode.isCompactDisplay() ? 1 : 0;

        if (hasHeadline) {

            boolean wbDemoDirect;

            // In non-compact display with a gstat panel already laid out at a non-zero height, 550
            // is returned at once; every other headline case falls through to the wbDemoDirect
            // choice.
            if (height == 0) {
                JPanel gstatPanel = parent.getGstatPanel();
                if (gstatPanel == null) {
                    wbDemoDirect = MiscUrls.isWbDemoDirect();
                } else {
                    gstatPanel = parent.getGstatPanel();
                    if (gstatPanel.getHeight() > 0) {
                        return DEMO_HEIGHT;
                    }
                    wbDemoDirect = MiscUrls.isWbDemoDirect();
                }
            } else {
                wbDemoDirect = MiscUrls.isWbDemoDirect();
            }

            height = wbDemoDirect ? STANDARD_HEIGHT : COMPACT_HEIGHT;
        }

        return height;
    }

    /**
     * The row with the store-settings check box and its info label; empty for other windows.
     */
    private JPanel createStoreSettingsPanel() {
        // Zero gaps keep the check box and its label tight together on the left.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.setOpaque(false);
        if (parent instanceof LoginWindow) {
            LoginWindow loginWindow = (LoginWindow) parent;
            loginWindow.getStoreSettingsCheckBox().setOpaque(false);
            panel.add(loginWindow.getStoreSettingsCheckBox());
            panel.add(loginWindow.getStoreSettingsLabel());
        }
        return panel;
    }

    /**
     * The notice of the demo ("already a customer?") under the fields.
     */
    private JPanel createDemoNoticePanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        panel.setOpaque(false);
        panel.add(parent.getDemoNotice());
        return panel;
    }

    /**
     * The login button, the row with the messages and the cancel button, the keyboard and "More"
     * buttons, and the footer.
     */
    private JPanel createBottomPanel() {
        // Stacks the button row, the LoginWindow content panel when there is one, the keyboard row
        // and the footer, top to bottom.
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(createButtonPanel());
        if (parent instanceof LoginWindow) {
            panel.add(((LoginWindow) parent).getContentPanel());
        }
        panel.add(createKeyboardPanel());
        panel.add(createFooterPanel());
        return panel;
    }

    /**
     * Static accessor that lets other package code read computeHeight.
     */
    static int getComputedHeight(LoginPanel panel) {
        return panel.computeHeight();
    }

}
