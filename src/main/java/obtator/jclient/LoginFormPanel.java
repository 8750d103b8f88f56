package obtator.jclient;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import obtator.feature.configure.language.LocaleManager;
import obtator.ji18n.Localizer;
import obtator.jtscomponents.plaf.LauncherTextFieldUI;
import obtator.jutils.WeakSet;
import obtator.trader.common.PanelFactory;
import obtator.trader.common.tag.CompetitionTags;
import trader.common.IconSource;
import trader.common.TradingModeListener;

/**
 * Abstract base class for login panels. Encapsulates the shared infrastructure (background image,
 * header panel, login button wiring, etc.) and provides hooks for subclasses to build their
 * specific layout.
 */
public abstract class LoginFormPanel extends JPanel implements TradingModeListener {

    protected static final double screenHeightRatio = 0.85;
    private static final int verticalGap = 10;
    protected static final int spacing = ModernLoginUIConstants.pixels(ModernLoginUIConstants.Size.M);
    protected static final Border emptyBorder = BorderFactory.createEmptyBorder(spacing, spacing, spacing, spacing);
    protected static final Border fieldBorder = BorderFactory.createCompoundBorder(
        BorderFactory.createMatteBorder(0, 1, 1, 1, UIManager.getColor("LoginInput.borderColor")), emptyBorder
    );
    protected static final Border focusedFieldBorder = BorderFactory.createCompoundBorder(
        BorderFactory.createMatteBorder(1, 1, 1, 1, UIManager.getColor("LoginInput.borderColor")), emptyBorder
    );

    protected final BaseLoginWindow parent;
    protected Image backgroundImage;
    protected LoginHeaderPanel headerPanel;
    protected JPanel titlePanel;
    protected JPanel userNamePanel;
    protected JPanel userNameAltPanel;

    /**
     * Returns the header panel for this login form.
     *
     * @return header panel component
     */
    public LoginHeaderPanel getHeaderPanel() { return headerPanel; }
    /**
     * Returns the title panel for this login form.
     *
     * @return title panel component
     */
    public JPanel getTitlePanel() { return titlePanel; }
    protected JButton moreButton;

    private JPanel passwordInfoPanel;
    protected JLabel logoLabel;
    private JLabel userNameIconLabel;
    private JLabel passwordIconLabel;
    private JLabel hintLabel;
    protected JPanel rightPanel;
    private JButton keyboardButton;
    protected AccessoryPanel accessoryPanel;
    private JPanel passwordPanel;
    private JLabel capsLockLabel;
    /**
     * Weakly held so that checkboxes from discarded password panels can be collected; refreshIcons
     * reapplies the show and hide icons to every box still alive.
     */
    private final WeakSet<JCheckBox> showPasswordBoxes = new WeakSet<>();

    /**
     * Initializes the login form panel and builds the UI layout.
     *
     * @param parent parent login window
     */
    public LoginFormPanel(BaseLoginWindow parent) {
        this.parent = parent;
        // Order matters: initComponents runs first so that logoLabel is set before
        // createHeaderPanel passes it on, and headerPanel and rightPanel must both exist before
        // buildLayout reads them. Subclass overrides run here before the subclass's own field
        // initializers have run.
        initComponents();
        this.headerPanel = createHeaderPanel();
        this.rightPanel = createRightPanel();
        buildLayout();
    }

    /**
     * Initializes subcomponents for this panel.
     */
    protected abstract void initComponents();
    /**
     * Builds the main layout for this panel.
     */
    protected void buildLayout() {
        // The fixed preferred size and the transparency apply only to the non-vertical layout; the
        // vertical layout sizes itself from its content.
        if (!LoginLayout.isVertical()) {
            setPreferredSize(new Dimension(getPreferredWidth(), getPreferredHeight()));
            setOpaque(false);
        }
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        if (this.headerPanel.shouldBeShown()) {
            add(this.headerPanel);
        }
    }

    /**
     * Wraps a panel in the standard row layout.
     *
     * @param panel panel to wrap
     * @return wrapped row panel
     */
    public JPanel wrapInRow(JPanel panel) {
        if (LoginLayout.isVertical()) {
            JPanel row = new JPanel();
            row.setOpaque(false);
            row.setLayout(new BoxLayout(row, BoxLayout.Y_AXIS));
            row.add(panel);
            // Both layouts share the one right panel and start with it hidden. Adding it to a row
            // removes it from any row it was in before.
            row.add(this.rightPanel);
            this.rightPanel.setAlignmentY(0.5F);
            this.rightPanel.setVisible(false);
            return row;
        } else {
            JPanel row = new JPanel();
            row.setOpaque(false);
            row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
            row.add(panel);
            row.add(this.rightPanel);
            this.rightPanel.setAlignmentY(0.5F);
            this.rightPanel.setVisible(false);
            return row;
        }
    }

    /**
     * Creates the right-side panel for this form.
     *
     * @return right panel component
     */
    protected JPanel createRightPanel() {
        LoginSidePanel rightPanel = this.parent.getSidePanel();
        // The right padding of XL is added only outside the vertical layout. The border is set on
        // the parent's shared side panel, so it remains for every other user of that panel.
        if (!LoginLayout.isVertical()) rightPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, ModernLoginUIConstants.pixels(ModernLoginUIConstants.Size.XL)));
        return rightPanel;
    }

    /**
     * Returns the password info panel.
     *
     * @return password info panel
     */
    protected JPanel getPasswordInfoPanel() { return this.passwordInfoPanel; }

    /**
     * Creates the header panel for this login form.
     *
     * @return header panel component
     */
    protected LoginHeaderPanel createHeaderPanel() {
        return new LoginHeaderPanel(LocaleManager.getCurrentLocale(), this.parent, this.logoLabel);
    }

   /**
    * Returns the accessory panel for this login form.
    *
    * @return accessory panel component
    */
   protected JPanel getAccessoryPanel() { return this.accessoryPanel; }

    /**
     * Returns the password panel.
     *
     * @return password panel
     */
    protected JPanel getPasswordPanel() { return this.passwordPanel; }

    /**
     * Returns the caps-lock warning label.
     *
     * @return caps-lock label
     */
    protected JLabel getCapsLockLabel() { return this.capsLockLabel; }

    /**
     * Creates a label that displays the supplied icon.
     *
     * @param backgroundIcon icon to display
     * @return label showing the icon
     */
    protected JLabel createImageLabel(IconSource backgroundIcon) {
        JLabel label = new JLabel(backgroundIcon.getIcon());
        label.setAlignmentX(0.5F);
        label.setOpaque(false);
        return label;
    }

    /**
     * Paints the login background image.
     *
     * @param g graphics context
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (this.backgroundImage != null) {
            // The panel is the image observer, so a repaint is scheduled as more of a partly
            // loaded image arrives.
            g.drawImage(this.backgroundImage, 0, 0, this);
        }
    }


    /**
     * Creates the credentials panel for the login form.
     *
     * @param usernameField username field
     * @param passwordField password field
     * @return credentials panel
     */
    protected JPanel createCredentialsPanel(JTextField usernameField, JPasswordField passwordField) {
        return createCredentialsPanel(usernameField, passwordField, true);
    }

    /**
     * Creates the credentials panel for the login form.
     *
     * @param usernameField username field
     * @param passwordField password field
     * @param usePrimaryPanels whether to use the primary user name panel and accessory panel
     * @return credentials panel
     */
    protected JPanel createCredentialsPanel(JTextField usernameField, JPasswordField passwordField, boolean usePrimaryPanels) {
        JPanel credentialsPanel = new JPanel();
        credentialsPanel.setOpaque(false);
        credentialsPanel.setLayout(new BoxLayout(credentialsPanel, BoxLayout.Y_AXIS));
        // The accessory field always records the primary panel, even when the secondary panel is
        // the one added here.
        if (this.parent.showsAccessoryPanel()) {
            this.accessoryPanel = this.parent.getPrimaryAccessoryPanel();
            credentialsPanel.add(usePrimaryPanels ? this.accessoryPanel : this.parent.getSecondaryAccessoryPanel());
        }
        // usePrimaryPanels decides which field stores the new username panel; onTradingModeChanged
        // restyles both and expects userNamePanel to be set.
        if (usePrimaryPanels) {
            this.userNamePanel = createUserNameField(usernameField);
            this.userNamePanel.setBorder(fieldBorder);
            credentialsPanel.add(this.userNamePanel);
        } else {
            this.userNameAltPanel = createUserNameField(usernameField);
            this.userNameAltPanel.setBorder(fieldBorder);
            credentialsPanel.add(this.userNameAltPanel);
        }
        this.passwordPanel = createPasswordPanel(passwordField);
        credentialsPanel.add(this.passwordPanel);
        return credentialsPanel;
    }

    /**
     * Creates the username field panel.
     *
     * @param usernameField username field
     * @return username field panel
     */
    protected JPanel createUserNameField(JTextField usernameField) {
        // The icon label is created once and shared. A second call, for example for the alternate
        // username panel, reuses the same label, and Swing removes it from the first panel when it
        // is added to the second.
        if (this.userNameIconLabel == null) {
            this.userNameIconLabel = new JLabel((Icon)UIManager.get("ModernLoginusernameIcon"));
            usernameField.putClientProperty("userNameField", this.userNameIconLabel);
        }
        // The 10-pixel right padding separates the icon from the text of the field.
        this.userNameIconLabel.setBorder(BorderFactory.createEmptyBorder(0,0,0,10));

        styleTextField(usernameField);
        usernameField.putClientProperty("JTS_COMPONENT_UI_PROTECTED", true);
        // The vertical layout gives the field 20 columns; the other layout gives it 18.
        int cols = LoginLayout.isVertical() ? 20 : 18;

        usernameField.setColumns(cols);
        usernameField.setOpaque(false);
        return PanelFactory.createBoxPanel(0, new Component[]{this.userNameIconLabel, usernameField});
    }

    /**
     * Applies the streamlined text field UI.
     *
     * @param textField text field to configure
     */
    private void styleTextField(JTextField textField) {
        textField.putClientProperty("SUPPRESS_FOCUS_EFFECT", true);
        // Installs the launcher UI explicitly, and JTS_COMPONENT_UI_PROTECTED on the caller marks
        // the field so that this UI is kept.
        LauncherTextFieldUI textFieldUI = (LauncherTextFieldUI) LauncherTextFieldUI.createUI(textField);
        textField.setUI(textFieldUI);
        textField.setBorder(null);
    }


    /**
     * Creates the password field panel.
     *
     * @param passwordField password field
     * @return password field panel
     */
    protected JPanel createPasswordPanel(JPasswordField passwordField) {
        JPanel passwordPanel;
        // As with the username icon, the label is created once and shared by every password panel
        // built afterwards.
        if (passwordIconLabel == null) {
            passwordIconLabel = new JLabel((Icon)UIManager.get("ModernLoginpasswordIcon"));
            passwordField.putClientProperty("passwordField", passwordIconLabel);
        }
        passwordIconLabel.setBorder(BorderFactory.createEmptyBorder(0,0,0,10));

        registerPasswordField(passwordField);

        passwordField.setColumns(12);
        passwordField.setOpaque(false);
        passwordField.setBorder(null);

        hintLabel = this.parent.getHintLabel();
        hintLabel.setForeground(UIManager.getColor("ModernsecondaryText.foreground"));
        BaseLoginWindow.getStyler().applyFont(this.hintLabel, getTextFont());

        Icon capslockIcon = (Icon)UIManager.get("ModernLogincaplock");

        capsLockLabel = new JLabel(capslockIcon);
        capsLockLabel.setToolTipText(Localizer.getString("Cap_Lock_Warning"));
        // Key code 20 is KeyEvent.VK_CAPS_LOCK, so the warning starts visible when caps lock is
        // already on. On platforms that cannot report the lock state this call throws
        // UnsupportedOperationException.
        capsLockLabel.setVisible(Toolkit.getDefaultToolkit().getLockingKeyState(20));
        JCheckBox showPasswordBox = createShowPasswordBox(passwordField);
        showPasswordBox.setIcon(UIManager.getIcon("ModernLoginshowpasswordIcon"));
        showPasswordBox.setSelectedIcon(UIManager.getIcon("ModernLoginhidepasswordIcon"));
        showPasswordBoxes.add(showPasswordBox);

        if (this.parent.showsPasswordInfo()) {
            passwordInfoPanel = PanelFactory.createBoxPanel(0, new Component[]{capsLockLabel, Box.createHorizontalStrut(5), hintLabel, Box.createHorizontalStrut(5), this.parent.getPasswordInfoComponent()});
            passwordPanel = PanelFactory.createBoxPanel(0, new Component[]{passwordIconLabel, passwordField, passwordInfoPanel, Box.createHorizontalStrut(5), showPasswordBox});
        } else {
            passwordPanel = PanelFactory.createBoxPanel(0, new Component[]{passwordIconLabel, passwordField, capsLockLabel, Box.createHorizontalStrut(5), showPasswordBox});
            // Called only on the branch without password info.
            this.parent.onUseSsl();
        }
        passwordPanel.setBorder(fieldBorder);
        return passwordPanel;
    }


    /**
     * Creates the checkbox that toggles password visibility.
     *
     * @param passwordField password field to toggle
     * @return configured checkbox
     */
    private JCheckBox createShowPasswordBox(JPasswordField passwordField) {
        JCheckBox showCheckBox = new JCheckBox();
        showCheckBox.setOpaque(false);
        showCheckBox.setFocusPainted(false);
        // The default echo character is captured once, when the box is created; a look-and-feel
        // change afterwards does not update what unchecking the box restores.
        Character defaultEchoChar = (char)UIManager.get("PasswordField.echoChar");
        // The box starts checked when the field already has no echo character, so the box and the
        // field agree from the start.
        boolean selected = !passwordField.echoCharIsSet();
        showCheckBox.setSelected(selected);
        showCheckBox.addItemListener(evt -> {
            // State change 1 is ItemEvent.SELECTED. Echo char 0 shows the password as plain text;
            // deselecting restores the captured default echo character.
            char echoChar = (char)(evt.getStateChange() == 1 ? 0 : defaultEchoChar);
            passwordField.setEchoChar(echoChar);
        });
        return showCheckBox;
    }

    /**
     * Passes the password field to the shared login styler.
     *
     * @param passwordField password field to register
     */
    private void registerPasswordField(JPasswordField passwordField) {
        BaseLoginWindow.getStyler().stylePasswordField(passwordField);
    }


    /**
     * Returns the primary text font for the login UI.
     *
     * @return primary text font
     */
    protected Font getTextFont() {
        return this.parent.getLoginButton().getFont();
    }

    /**
     * Creates the footer panel for this login form.
     *
     * @return footer panel
     */
    protected JPanel createFooterPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        if (this.parent.getStatusComponent() != null) {
            panel.add(this.parent.getStatusComponent(), "East");
            panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        }
        return panel;
    }

    /**
     * Creates the title panel for a login section.
     *
     * @param title panel title
     * @return title panel
     */
    public JPanel createTitlePanel(String title) {
        JLabel titleLabel = new JLabel(title);
        titleLabel.setFont(BaseLoginWindow.getStyler().headerFont(this.getTextFont()));
        titlePanel = new JPanel(new BorderLayout());
        titlePanel.setOpaque(false);
        titlePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, ModernLoginUIConstants.pixels(ModernLoginUIConstants.Size.M), 0));
        titlePanel.add(titleLabel, "West");
        return titlePanel;
    }

    /**
     * Creates the panel containing the sign-in button.
     *
     * @return button panel
     */
    protected JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.setOpaque(false);
        JButton finalButton = this.parent.getLoginButton();
        finalButton.setForeground(UIManager.getColor("ModernLogin.foreground"));
        this.parent.applyModeStyle(finalButton);
        buttonPanel.add(finalButton, "Center");
        return buttonPanel;
    }

    /**
     * Creates the panel for the overflow options button.
     *
     * @return more options panel
     */
    protected JPanel createMorePanel() {
        this.moreButton = new JButton();
        this.moreButton.putClientProperty("JTS_COMPONENT_UI_PROTECTED", true);
        this.moreButton.putClientProperty("SUPPRESS_FOCUS_EFFECT", Boolean.TRUE);
        this.updateMoreButton();
        this.moreButton.setForeground(UIManager.getColor("ModernsecondaryText.foreground"));
        BaseLoginWindow.getStyler().applyFont(this.moreButton, this.getTextFont());
        BaseLoginWindow.getStyler().styleLinkButton(this.moreButton);
        this.moreButton.addActionListener(new MoreButtonListener(this));
        // FlowLayout alignment 2 is RIGHT in the vertical layout and 1 is CENTER otherwise.
        JPanel morePanel = new JPanel(new FlowLayout(LoginLayout.isVertical() ? 2 : 1));
        morePanel.setOpaque(false);
        morePanel.add(this.moreButton);
        return morePanel;
    }

    /**
     * Creates the on-screen keyboard panel.
     *
     * @return keyboard panel
     */
    public JPanel createKeyboardPanel() {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
        mainPanel.setOpaque(false);
        JPanel morePanel = this.createMorePanel();
        this.keyboardButton = new JButton();
        this.keyboardButton.putClientProperty("SUPPRESS_FOCUS_EFFECT", true);
        Icon keyboardIcon = (Icon)UIManager.get("ModernonScreenKeyboardunselected");
        this.keyboardButton.setIcon(keyboardIcon);
        this.keyboardButton.setRolloverIcon((Icon)UIManager.get("ModernonScreenKeyboardselected"));
        this.keyboardButton.addActionListener(new KeyboardButtonListener(this));
        this.keyboardButton.setToolTipText(Localizer.get("Open_keyboard"));
        BaseLoginWindow.getStyler().styleButton(this.keyboardButton);
        // The vertical layout returns early, so only the other layout gets the trailing spacer and
        // the border.
        if (LoginLayout.isVertical()) {
            mainPanel.add(ModernLoginUIConstants.createSpacer(ModernLoginUIConstants.Size.L));
            this.keyboardButton.setAlignmentX(0.0F);
            mainPanel.add(this.keyboardButton);
            mainPanel.add(morePanel);
            return mainPanel;
        } else {
            this.keyboardButton.setAlignmentX(1.0F);
            mainPanel.add(morePanel);
            mainPanel.add(this.keyboardButton);
            mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 35, 10, 0));
        }

        mainPanel.add(ModernLoginUIConstants.createSpacer(ModernLoginUIConstants.Size.L));
        return mainPanel;
    }

    /**
     * Moves the window near the top of the screen when it is too tall for it,
     * otherwise lets the parent window place itself.
     */
    private void fitToScreen() {
        Toolkit kit = Toolkit.getDefaultToolkit();
        Dimension screenSize = kit.getScreenSize();
        // Compares against 85% of the screen height, the same ratio as screenHeightRatio. For
        // example, on a 1080-pixel screen the limit is 918, so a window taller than 918 is pinned
        // near the top instead of being centred.
        if (screenSize.height * 0.85 < this.parent.getHeight()) {
            Insets insets = kit.getScreenInsets(this.getGraphicsConfiguration());
            // Centres horizontally on the whole screen width; the screen insets affect only the
            // vertical position.
            int xLocation = (screenSize.width - this.parent.getWidth()) / 2;
            // Deferred to the event queue so that the move happens after any pending layout or
            // placement of the window.
            SwingUtilities.invokeLater(() -> this.positionWindow(xLocation, insets));
            return;
        }

        this.parent.centerOnScreen();
    }

    /**
     * Updates expand/collapse labels and icons for the more options button.
     */
    private void updateMoreButton() {
        boolean vertical = LoginLayout.isVertical();
        // Value 2 is SwingConstants.LEFT, which puts the text to the left of the expand or
        // collapse icon.
        this.moreButton.setHorizontalTextPosition(2);
        if (vertical) {
            if (this.parent.isMorePanelExpanded()) {
                this.moreButton.setText(CompetitionTags.COLLAPSE_MORE.getText());
                this.moreButton.setIcon((Icon)UIManager.get("ModernMorePanelRightCollapseIcon"));
            } else {
                this.moreButton.setIcon((Icon)UIManager.get("ModernMorePanelRightExpandIcon"));
                this.moreButton.setText(CompetitionTags.EXPAND_MORE.getText());
            }
        } else if (this.parent.isMorePanelExpanded()) {
            this.moreButton.setText(CompetitionTags.COLLAPSE_MORE.getText());
            this.moreButton.setIcon((Icon)UIManager.get("ModernMorePanelCollapseIcon"));
        } else {
            this.moreButton.setIcon((Icon)UIManager.get("ModernMorePanelExpandIcon"));
            this.moreButton.setText(CompetitionTags.EXPAND_MORE.getText());
        }
        this.moreButton.invalidate();
        this.moreButton.repaint();
    }

    /**
     * Updates the background image for the current trading mode.
     *
     * @param paperMode true for paper mode, false for live mode
     */
    protected void updateBackground(boolean paperMode) {
        // The background image is changed only outside the vertical layout, and the refresh is
        // scheduled only there too.
        if (useAltLayout()) {
            if (paperMode) {
                this.backgroundImage = this.getPaperBackground().getImage();
            } else {
                this.backgroundImage = this.getLiveBackground().getImage();
            }
        }

        DisconnectEvent event = this.parent.getDisconnectEvent();
        // The mode style is applied only when the disconnect event has a message component; the
        // other components are cast and passed as they stand.
        if (event != null && event.getMessageComponent() != null) {
            this.parent.applyModeStyle((JComponent)event.getIconComponent());
            this.parent.applyModeStyle((JComponent)event.getTitleComponent());
            this.parent.applyModeStyle((JComponent)event.getMessageComponent());
            this.parent.applyModeStyle(event.getActionComponent());
        }

        scheduleBackgroundRefresh();
    }

    /**
     * Schedules a background refresh on the EDT.
     */
    public void scheduleBackgroundRefresh() {
        if (useAltLayout()) {
            SwingUtilities.invokeLater(new BackgroundRefreshTask(this));
        }
    }

    /**
     * Returns true when the layout should use the compact mode.
     *
     * @return true for compact layout
     */
    private boolean isCompactMode() {
        return !this.parent.isExpandedLayout();
    }

    /**
     * Returns true when the layout is not the vertical one.
     *
     * @return true for alternate layout
     */
    private boolean useAltLayout() {
        return !LoginLayout.isVertical();
    }

    /**
     * Handles layout changes when trading mode switches.
     */
    public void onTradingModeChanged() {
        boolean demoMode = this.parent.isPaperTrading();
        if (demoMode) {
            this.parent.getModeIndicator().setPaperMode(demoMode);
            this.updateBackground(true);
            // Both branches style the login button. Only when neither demo captions nor the demo
            // option apply are the username borders reset to fieldBorder.
            if (this.parent.getLoginSettings().addDemoCaptionFields() || this.isTradingEnabled()) {
                this.parent.applyModeStyle(this.parent.getLoginButton());
            } else {
                // userNamePanel must already exist, which means createCredentialsPanel with
                // primary panels must have run; the alternate panel may be null.
                this.userNamePanel.setBorder(fieldBorder);
                if (this.userNameAltPanel != null) {
                    this.userNameAltPanel.setBorder(fieldBorder);
                }

                this.parent.applyModeStyle(this.parent.getLoginButton());
            }
        } else {
            this.parent.getModeIndicator().setPaperMode(demoMode);
            this.updateBackground(false);
            // In live mode the username panels get the full four-sided border instead of the field
            // border, which has no top edge.
            this.userNamePanel.setBorder(focusedFieldBorder);
            if (this.userNameAltPanel != null) {
                this.userNameAltPanel.setBorder(focusedFieldBorder);
            }

            this.parent.applyModeStyle(this.parent.getLoginButton());
        }

        if (this.parent.getFocusComponent() != null) {
            this.parent.getFocusComponent().requestFocusInWindow();
        }

        this.invalidate();
        this.repaint();
    }

    /**
     * Returns true when the parent is a {@link LoginWindow} with its demo option selected.
     *
     * @return true when the demo option is selected
     */
    protected boolean isTradingEnabled() {
        if (!(this.parent instanceof LoginWindow)) {
            return false;
        } else {
            LoginWindow loginWindow = (LoginWindow)this.parent;
            boolean baseCondition = loginWindow.isDemoSelected();
            return baseCondition;
        }
    }

    /**
     * Rescales the background image to match the window size.
     */
    private void rescaleBackground() {
        int windowWidth = this.parent.getWidth();
        // Rescales only when the window width differs from the preferred width and an image is
        // loaded. The image is rebuilt from the original icon at the preferred height, and hint 1
        // is Image.SCALE_DEFAULT.
        if (windowWidth != this.getPreferredWidth() && this.backgroundImage != null) {
            // The old image is flushed so that its cached pixel data is released before it is
            // replaced.
            this.backgroundImage.flush();
            if (this.parent.isPaperTrading()) {
                this.backgroundImage = this.getPaperBackground().getImage().getScaledInstance(windowWidth, this.getPreferredHeight(), 1);
            } else {
                this.backgroundImage = this.getLiveBackground().getImage().getScaledInstance(windowWidth, this.getPreferredHeight(), 1);
            }
        }

        this.revalidate();

        this.repaint();
    }

    /**
     * Retrieves the paper trading background image from the UI defaults.
     *
     * @return paper trading background image
     */
    protected IconSource getPaperBackground() {
        return (IconSource)UIManager.get("ModernLogindefaultPaper.backgroundimage");
    }

    /**
     * Retrieves the live background image from the UI defaults.
     *
     * @return live background image
     */
    protected IconSource getLiveBackground() {
        return (IconSource)UIManager.get("ModernLogindefaultLive.backgroundimage");
    }

    /**
     * Returns the preferred height for this panel.
     *
     * @return preferred height
     */
    protected abstract int getPreferredHeight();
    /**
     * Returns the preferred width for this panel.
     *
     * @return preferred width
     */
    protected abstract int getPreferredWidth();

    /**
     * Refreshes icons to match the current UI defaults.
     */
    protected void refreshIcons() {
        if(this.logoLabel != null) {
            this.logoLabel.setIcon(((IconSource)UIManager.get("ModernIBLogo")).getIcon());
        }
        // Creates a placeholder label if no panel was built yet, so the calls below never operate
        // on null.
        if (this.passwordIconLabel == null) {
            this.passwordIconLabel = new JLabel();
        }
        this.passwordIconLabel.setIcon((Icon)UIManager.get("ModernLoginpasswordIcon"));
        this.showPasswordBoxes.forEach(LoginFormPanel::applyShowPasswordIcons);
        if (this.userNameIconLabel == null) {
            this.userNameIconLabel = new JLabel();
        }
        this.userNameIconLabel.setIcon((Icon)UIManager.get("ModernLoginusernameIcon"));
        if (this.hintLabel != null) {
            this.hintLabel.setForeground(UIManager.getColor("ModernsecondaryText.foreground"));
        }
        if (this.headerPanel != null) {
            // The header contents are cleared before rebuilding so that old children are not
            // duplicated.
            this.headerPanel.removeAll();
            this.headerPanel.rebuild();
            if (!LoginLayout.isVertical()) {
                BaseLoginWindow.getStyler().applyLargeFont(this.headerPanel.getTitleLabel(), this.headerPanel.getTitleLabel().getFont());
                this.headerPanel.getTitleLabel().setForeground(UIManager.getColor("ModernprimaryText.foreground"));
            }
        }

        this.updateMoreButton();
        this.parent.refreshButtons();
        this.parent.getMorePanel().updateIcons();
        this.parent.getModeIndicator().updateColors();
        this.parent.refreshLinks();
        this.parent.refreshLabels();
        // The link styling is reapplied after the other refreshes so that its look stays in place
        // over them.
        BaseLoginWindow.getStyler().styleLinkButton(this.moreButton);
        if (this.keyboardButton != null) {
            this.keyboardButton.setIcon((Icon)UIManager.get("ModernonScreenKeyboardunselected"));
            BaseLoginWindow.getStyler().styleButton(this.keyboardButton);
            this.keyboardButton.setBackground(UIManager.getColor("ModernsmallButton.background"));
        }
        if (this.capsLockLabel != null) {
            this.capsLockLabel.setIcon((Icon)UIManager.get("ModernLogincaplock"));
        }
    }

    /**
     * Applies dedicated show/hide password icons to a checkbox.
     *
     * @param box checkbox to update
     */
    private static void applyShowPasswordIcons(JCheckBox box) {
        box.setIcon(UIManager.getIcon("ModernLoginshowpasswordIcon"));
        box.setSelectedIcon(UIManager.getIcon("ModernLoginhidepasswordIcon"));
    }

    /**
     * Positions the window at the specified x position.
     *
     * @param x x coordinate
     * @param insets screen insets
     */
    private void positionWindow(int x, Insets insets) {
        // Keeps a 10-pixel gap below the top screen inset, such as a menu bar.
        this.parent.setLocation(x, insets.top + 10);
    }

    /**
     * Clears the message and hint lines of the form; the user name and password stay.
     */
    public void clear() {
        this.parent.showMessage("");
        this.parent.getHintLabel().setText("");
    }

    /**
     * Builds the form again, for instance after parts were shown or hidden.
     */
    void relayout() {
        removeAll();
        buildLayout();
        revalidate();
        repaint();
    }

    // Entry points for the listener classes of this package.
    static void updateMoreButtonOf(LoginFormPanel panel) {
        panel.updateMoreButton();
    }

    static void fitToScreenOf(LoginFormPanel panel) {
        panel.fitToScreen();
    }

    static boolean isCompactModeOf(LoginFormPanel panel) {
        return panel.isCompactMode();
    }

    static void rescaleBackgroundOf(LoginFormPanel panel) {
        panel.rescaleBackground();
    }

}
