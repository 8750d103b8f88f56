package obtator.jclient;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.AppContext;
import obtator.feature.configure.language.LocaleManager;
import obtator.gstat.GstatWebPanel;
import obtator.gstat.GstatMessageManager;
import obtator.ji18n.Localizer;
import obtator.jclient.login.DefaultLoginProvider;
import obtator.jclient.login.LoginConfig;
import obtator.jclient.login.LoginOptions;
import obtator.jclient.login.LoginSession;
import obtator.jconnection.Endpoint;
import obtator.jsetting.IniFile;
import obtator.jtscomponents.WindowShowConfig;
import obtator.jtscomponents.html.HtmlTextPanes;
import obtator.jtscomponents.plaf.ModernUIDefaults;
import obtator.jtscomponents.plaf.PlafCustomizer;
import obtator.jtscomponents.plaf.PlafSupport;
import obtator.jtscomponents.plaf.modern.ModernComponentStyler;
import obtator.jutils.StringUtils;

/**
 * The frame of the login: the user-name and password form with the login and cancel buttons, the
 * trading mode, the demo link and captions, the "More" side panel with the SSL and local-settings
 * options, and the saving of the user's choices. Subclasses decide what a login does.
 */
public abstract class BaseLoginWindow extends JFrame {

    private static final Logger LOG = LogManager.getLogger(BaseLoginWindow.class);

    /**
     * The trading mode of the login; its code is what the settings file stores.
     */
    public enum TradingMode {
        LIVE("l", "Live_Trading"),
        PAPER("p", "Paper_Trading");

        private final String code;
        private final String textKey;

        TradingMode(final String code, final String textKey) {
            this.code = code;
            this.textKey = textKey;
        }

        public String getCode() {
            return this.code;
        }

        public static TradingMode forCode(final String code) {
            return PAPER.code.equals(normalizeMode(code)) ? PAPER : LIVE;
        }

        @Override
        public String toString() {
            return Localizer.get(this.textKey);
        }
    }

    /**
     * Scales a font by the font size the user chose.
     */
    public interface FontSizer {
        Font scale(Font font);
    }

    /**
     * The windows that belong to a login window; they are closed with it.
     */
    public static final class WindowTracker {
        private final List<Window> windows = new ArrayList<>();

        public synchronized void register(final Window window) {
            if (!this.windows.contains(window)) {
                this.windows.add(window);
            }
        }

        public void addDialog(final Window dialog) {
            this.register(dialog);
        }

        synchronized List<Window> getWindows() {
            return new ArrayList<>(this.windows);
        }
    }

    private static ModernComponentStyler plafSupport;
    private static String flowToken;
    private static volatile BaseLoginWindow activeWindow;
    private static final FontSizer FONT_SIZER = font -> font == null ? null
            : font.deriveFont(font.getSize2D() * AppContext.getFontScale());

    static {
        setFlowToken("");
    }

    protected final WindowTracker windowTracker = new WindowTracker();
    private final LoginConfig config;
    private final JButton loginButton = new JButton();
    private final JButton cancelButton = new JButton();
    private final JLabel alreadyCustomerLabel = new JLabel();
    private final JTextPane demoLabel = HtmlTextPanes.getInstance().createPane("", e -> this.onNoUsernameLoginToDemo());
    private final JRadioButton loginRadio = new JRadioButton();
    private final JRadioButton demoRadio = new JRadioButton();
    private final JLabel captionLabel = new JLabel();
    private final JTextPane captionPane = new JTextPane();
    private final JCheckBox localSettingsCheckBox = new JCheckBox();
    private final JCheckBox sslCheckBox = new JCheckBox();
    private final JLabel hintLabel = new JLabel();
    private final JLabel statusLabel = new JLabel();
    private final JTextPane messagePane = HtmlTextPanes.getInstance().createPlainPane("", new ActionHandler(null));
    private final JTextPane notePane = HtmlTextPanes.getInstance().createPane("", new ActionHandler(null));
    private final ThemedPanel buttonPanelView = new ThemedPanel(this);
    private final TooltipMouseForwarder tooltipForwarder = new TooltipMouseForwarder(null);
    private LoginSidePanel sidePanel;
    private AccessoryPanel primaryAccessoryPanel;
    private AccessoryPanel secondaryAccessoryPanel;
    private LoginHeaderPanel headerPanel;
    private ClosePanel gstatPanel;
    private PlafCustomizer plafCustomizer;
    private LoginLayout layoutView;
    private boolean hideTryDemo;
    private boolean morePanelExpanded;
    private boolean modeControlsVisible = true;
    private boolean optionsEnabled = true;
    private boolean busy;

    protected BaseLoginWindow(final String title, final LoginConfig config) {
        super(title);
        this.config = config;
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.addWindowListener(new CloseWindowListener(this));
        this.setResizable(false);
    }

    // ---- statics ------------------------------------------------------------------------------

    public static void setFlowToken(final String token) {
        flowToken = token;
    }

    public static String getFlowToken() {
        return flowToken;
    }

    public static String getHeadline() {
        return flowToken;
    }

    public static String getFlag() {
        return flowToken;
    }

    public static void setPlafSupport(final ModernComponentStyler support) {
        plafSupport = support;
    }

    public static ModernComponentStyler getInstance() {
        return plafSupport;
    }

    public static ModernComponentStyler getStyler() {
        return plafSupport;
    }

    public static ModernComponentStyler getFontUtil() {
        return plafSupport;
    }

    public static FontSizer getFontSizer() {
        return FONT_SIZER;
    }

    /**
     * The windows of the login window on screen, or null when none is shown.
     */
    public static WindowTracker getActive() {
        final BaseLoginWindow window = activeWindow;
        return window == null ? null : window.windowTracker;
    }

    /**
     * The login window on screen, or null when none is shown; the main application closes the
     * session through it (exitSession).
     */
    public static BaseLoginWindow current() {
        return activeWindow;
    }

    /**
     * Whether a user may log in with an e-mail address ([Logon] emailLogin of the settings).
     */
    public static boolean isEmailLoginEnabled() {
        return Boolean.parseBoolean(IniFile.getValue("Logon", "emailLogin", "false"));
    }

    public static Logger getLog() {
        return LOG;
    }

    /**
     * "p" for paper trading, "l" for every other value.
     */
    public static String normalizeMode(final String mode) {
        return mode != null && mode.trim().toLowerCase(Locale.ROOT).startsWith("p") ? "p" : "l";
    }

    /**
     * Puts the login window on screen into the trading mode, then runs the task.
     */
    public static void runWithMode(final String mode, final Runnable runnable) {
        final BaseLoginWindow window = activeWindow;
        if (window != null && mode != null) {
            window.getLoginFields().getTradingModeCombo().setSelectedItem(TradingMode.forCode(mode));
        }
        runnable.run();
    }

    static TooltipMouseForwarder getTooltipForwarder(final BaseLoginWindow window) {
        return window.tooltipForwarder;
    }

    static JTextPane getMessagePane(final BaseLoginWindow window) {
        return window.messagePane;
    }

    static JTextPane getNotePane(final BaseLoginWindow window) {
        return window.notePane;
    }

    // ---- what subclasses provide ----------------------------------------------------------------

    public abstract LoginSession getLoginState();

    public abstract LoginFields getModel();

    protected abstract void onLogin();

    protected abstract void applyConnection(boolean isCustom, Endpoint url);

    protected abstract void onUseSsl();

    public abstract void onLoginSuccess();

    public abstract void showError(String message);

    public abstract void exitSession(Runnable callback);

    public abstract void onCancelClicked();

    public abstract boolean isStoreSettingsSelected();

    public abstract boolean isMigrateSettingsSelected();

    public abstract Window getActiveWindow();

    public abstract boolean isSupported();

    // ---- showing the window --------------------------------------------------------------------

    public void setPlafCustomizer(final PlafCustomizer customizer) {
        this.plafCustomizer = customizer;
    }

    /**
     * Builds the content for the credentials given at construction and shows the window.
     */
    public void displayLogin(final boolean hideTryDemo) {
        this.hideTryDemo = hideTryDemo;
        activeWindow = this;
        this.initContentPane();
        this.setupFields(this.config);
        this.refreshState();
        this.updateLayout();
        this.updateTexts();
        this.pack();
        this.positionWindow();
        this.setVisible(true);
        this.getFocusComponent().requestFocusInWindow();
    }

    /**
     * Creates the parts of the form shared by all layouts; subclasses then install their view.
     */
    protected void initContentPane() {
        this.sidePanel = new LoginSidePanel(this);
        this.primaryAccessoryPanel = new AccessoryPanel(this);
        this.secondaryAccessoryPanel = new AccessoryPanel(this);
        if (this.gstatPanel == null) {
            // The status bulletins of the login window; fetched until the window closes.
            final GstatWebPanel bulletins = new GstatWebPanel();
            final GstatMessageManager statistics = new GstatMessageManager(bulletins);
            if (this.getLoginState() instanceof DefaultLoginProvider) {
                ((DefaultLoginProvider) this.getLoginState()).setStatistics(statistics);
            }
            statistics.start();
            this.gstatPanel = new ClosePanel(bulletins, statistics::stop);
            this.addWindowListener(new DisposeOnCloseListener(this.gstatPanel, this));
        }
        this.buttonPanelView.removeAll();
        this.buttonPanelView.setOpaque(false);
        this.buttonPanelView.add(this.messagePane);
        this.messagePane.setOpaque(false);
        this.messagePane.setEditable(false);
    }

    protected void installLayout(final LoginLayout view) {
        this.layoutView = view;
        view.attach((LoginWindow) this);
        this.headerPanel = view.getFormPanel() == null ? null : view.getFormPanel().getHeaderPanel();
    }

    /**
     * Fills the form from the credentials and wires the fields to the login.
     */
    protected void setupFields(final LoginConfig fields) {
        final LoginFields model = this.getModel();
        model.reloadTradingModes();
        model.addListeners(new LoginActionListener(this));
        this.loginButton.addActionListener(new LoginActionListener(this));
        this.cancelButton.addActionListener(e -> this.cancel());
        this.getLoginField().getDocument().addDocumentListener(new LoginFieldsListener(this));
        this.getPasswordField().getDocument().addDocumentListener(new LoginFieldsListener(this));
        // A press on the login button while a tooltip shows is held and delivered before the login.
        this.loginButton.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mousePressed(final java.awt.event.MouseEvent e) {
                TooltipMouseForwarder.forwardEvent(BaseLoginWindow.this.tooltipForwarder, e);
            }
        });
        model.getTradingModeCombo().addActionListener(e -> this.onTradingModeChanged());
        this.sslCheckBox.addActionListener(e -> this.onUseSsl());
        this.localSettingsCheckBox.addActionListener(e -> this.onNoInternet());
        this.sslCheckBox.setSelected(this.isSslForced() || this.getLoginState().isSecure()
                || Boolean.parseBoolean(IniFile.getValue("Logon", "UseSSL", "false")));
        this.applyConnection(false, null);
        this.onUseSsl();
        if (fields != null) {
            if (StringUtils.isNotEmpty(fields.getLogin())) {
                this.getLoginField().setText(fields.getLogin());
            }
            if (StringUtils.isNotEmpty(fields.getPassword())) {
                this.getPasswordField().setText(fields.getPassword());
            }
        }
        // Remembered credentials lock the user name to the saved logins, offered in a popup.
        model.setCredentialsLocked(Boolean.TRUE.equals(this.getLoginState().getRememberLogin()));
        model.runWithSettings(this::onTradingModeChanged);
        model.updateFieldStates();
        this.updateLoginButton();
    }

    /**
     * Brings the state of all controls in line with the fields.
     */
    protected void refreshState() {
        this.updateDemoFields();
        this.updateRadioState();
        this.updateLoginButton();
    }

    protected void updateLayout() {
        this.refreshLayout();
        this.onModeVisibility(this.modeControlsVisible);
    }

    void refreshLayout() {
        this.demoLabel.setVisible(!this.hideTryDemo && this.isStoreSettingsEnabled());
        this.alreadyCustomerLabel.setVisible(this.demoLabel.isVisible() && this.getModel().isDemoRequested());
    }

    protected void onModeVisibility(final boolean isEnabled) {
        this.setModeControlsVisible(isEnabled);
    }

    protected void setModeControlsVisible(final boolean visible) {
        this.modeControlsVisible = visible;
        this.getModel().getTradingModeLabel().setVisible(visible);
        this.getModel().getTradingModeCombo().setVisible(visible);
    }

    /**
     * Sets every text of the window in the current language.
     */
    protected void updateTexts() {
        this.resetLoginButtonText();
        this.cancelButton.setText(Localizer.get("Cancel"));
        this.sslCheckBox.setText(Localizer.get("Use_SSL_encryption"));
        this.updateDemoTexts();
        this.getModel().refreshLabels();
    }

    protected void positionWindow() {
        final Point saved = readWindowPosition();
        if (saved != null) {
            this.setLocation(saved);
        } else {
            this.centerOnScreen();
        }
    }

    /**
     * In the embedded mode the window is shown and hidden in the shared container window, which
     * takes over its content.
     */
    @Override
    public void setVisible(final boolean visible) {
        if (!ClientMode.isEmbedded()) {
            super.setVisible(visible);
            return;
        }
        final WindowShowConfig attribs = new WindowShowConfig();
        attribs.setVisible(visible);
        attribs.setIcon(this.getIconImage());
        attribs.setOnClose(this::cancel);
        ClientFlags.show(this, attribs);
    }

    void centerOnScreen() {
        this.setLocationRelativeTo(null);
    }

    private static Point readWindowPosition() {
        final String value = IniFile.getValue("Logon", "WindowPosition", null);
        if (value == null) {
            return null;
        }
        final String[] xy = value.split(",");
        try {
            return xy.length == 2 ? new Point(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim())) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- actions --------------------------------------------------------------------------------

    boolean isCredentialsMissing() {
        final LoginFields fields = this.getLoginFields();
        if (StringUtils.isBlank(fields.getTrimmedUsername())) {
            return !this.getModel().isDemoRequested();
        }
        return this.getPasswordField().isEnabled() && !fields.hasCredentialsEntered();
    }

    void onMissingCredentials() {
        final boolean noUser = StringUtils.isBlank(this.getLoginFields().getTrimmedUsername());
        this.hintLabel.setText(Localizer.get(noUser ? "No_user_name" : "Password"));
        (noUser ? this.getLoginField() : this.getPasswordField()).requestFocusInWindow();
    }

    void onLongUsername() {
        this.showMessage(Localizer.get("Need_support_of_long_user_names"));
        this.getLoginField().requestFocusInWindow();
    }

    /**
     * Shows a message of the login in the window's message panel.
     */
    void showMessage(final String text) {
        this.messagePane.setText(text);
        // A text pane measures new text only from no size; laid out before with no height, it
        // would keep reporting none.
        this.messagePane.setSize(0, 0);
        this.messagePane.setForeground(UIManager.getColor("ModernprimaryText.foreground"));
        this.messagePane.setVisible(StringUtils.isNotEmpty(text));
        this.buttonPanelView.revalidate();
        // The window takes the height the message needs.
        this.pack();
    }

    void onFieldsChanged() {
        this.hintLabel.setText("");
        this.updateDemoTypeRow();
    }

    void updateLoginButton() {
        this.loginButton.setEnabled(this.isLoginAllowedNow());
    }

    boolean isLoginAllowedNow() {
        return this.optionsEnabled && !this.busy && !this.isCredentialsMissing();
    }

    /**
     * Logs in again with what the form holds (after a reconnect was offered).
     */
    public void doLogin() {
        this.setBusy(false);
        this.setOptionsEnabled(true);
        this.onLogin();
    }

    /**
     * Back to the state before a login was started.
     */
    public void reset() {
        this.setBusy(false);
        this.setOptionsEnabled(true);
        this.getModel().restoreCachedPassword();
        this.updateLoginButton();
    }

    /**
     * Reloads the demo and trading-mode state after the credentials changed on the server's word.
     */
    public void refresh() {
        this.refreshState();
        this.updateTexts();
    }

    public LoginFormPanel getLoginPanel() {
        return this.layoutView == null ? null : this.layoutView.getFormPanel();
    }

    /**
     * Cancel, Escape or closing the window: the pending login is dropped and the window closes.
     */
    void cancel() {
        this.onCancelClicked();
        this.onCancel();
    }

    protected void onCancel() {
        this.dispose();
    }

    void onWindowClosing() {
        this.onCancelClicked();
    }

    void onWindowClosed() {
        activeWindow = null;
    }

    @Override
    public void dispose() {
        for (final Window window : this.windowTracker.getWindows()) {
            if (window != this) {
                window.dispose();
            }
        }
        if (activeWindow == this) {
            activeWindow = null;
        }
        super.dispose();
    }

    /**
     * Switches the window to offline use: the endpoint is not used while local settings are on.
     */
    protected void onNoInternet() {
        this.updateLoginButton();
    }

    protected void onShowAllFields() {
        this.morePanelExpanded = true;
        this.sidePanel.setVisible(true);
    }

    /**
     * In the embedded mode the container window shows the content, so it takes the new size too.
     */
    @Override
    public void pack() {
        // The container copies this window's preferred size when it shows the content again; the
        // borrowed content's changes don't reach this window, so it measures the content anew.
        this.getRootPane().invalidate();
        super.pack();
        final Window display = this.getDisplayWindow();
        if (display != this) {
            // The container keeps the size of the first content otherwise.
            display.setPreferredSize(null);
            display.pack();
        }
    }

    void setMorePanelExpanded(final boolean expanded) {
        this.morePanelExpanded = expanded;
        if (this.sidePanel != null) {
            this.sidePanel.setVisible(expanded);
        }
        if (expanded) {
            this.onShowAllFields();
        }
        this.pack();
    }

    protected void onTradingModeChanged() {
        obtator.jclient.login.CredentialModes.setPaperTrading(this.isPaperTrading());
        if (this.primaryAccessoryPanel != null) {
            this.primaryAccessoryPanel.setPaperMode(this.isPaperTrading());
        }
        this.refreshColors();
    }

    protected void refreshColors() {
        this.getModel().applyForeground();
    }

    /**
     * The demo link of a user with no name: logs in to the demo.
     */
    protected void onNoUsernameLoginToDemo() {
        this.getModel().setDemoRequested(true);
        this.updateDemoFields();
    }

    protected void setLoginActive(final boolean active) {
        this.loginButton.setEnabled(active);
    }

    public void setBusy(final boolean busy) {
        this.busy = busy;
        this.setCursor(java.awt.Cursor.getPredefinedCursor(busy ? java.awt.Cursor.WAIT_CURSOR : java.awt.Cursor.DEFAULT_CURSOR));
        this.setLoginActive(!busy);
    }

    public void setOptionsEnabled(final boolean enable) {
        // A login starts: the password leaves the field until the window is reset.
        if (!enable && this.optionsEnabled) {
            this.getModel().cacheValidPassword();
        }
        this.optionsEnabled = enable;
        this.getLoginField().setEnabled(enable);
        this.getPasswordField().setEnabled(enable);
        this.getModel().getTradingModeCombo().setEnabled(enable);
        this.sslCheckBox.setEnabled(enable && !this.isSslForced());
        this.localSettingsCheckBox.setEnabled(enable);
        this.loginButton.setEnabled(enable && this.isLoginAllowedNow());
        if (enable) {
            this.getModel().updateFieldStates();
        }
    }

    // ---- the demo ------------------------------------------------------------------------------

    protected String getButtonTextKey() {
        return "Login";
    }

    boolean isLoginReady() {
        return false;
    }

    protected void resetLoginButtonText() {
        this.loginButton.setText(Localizer.get(this.getButtonTextKey()));
    }

    protected void updateDemoCaptionLayout() {
        this.captionLabel.setVisible(this.getModel().isDemoRequested() || this.getModel().isDemo());
        this.captionPane.setVisible(this.captionLabel.isVisible());
    }

    protected void updateRadioState() {
        final boolean demo = this.getModel().isDemo() || this.getModel().isDemoRequested();
        this.loginRadio.setEnabled(demo);
        this.demoRadio.setEnabled(demo);
    }

    protected void updateDemoTexts() {
        this.demoLabel.setText(HtmlTextPanes.toLinkHtml(Localizer.get("Try_demo")));
        this.loginRadio.setText(Localizer.get("Login"));
        this.demoRadio.setText(Localizer.get("Try_demo"));
    }

    protected void updateDemoFields() {
        this.updateDemoTypeRow();
        this.getModel().updateFieldStates();
        this.updateLoginButton();
    }

    /**
     * The demo types are offered while the demo is asked for and the typed name can have one.
     */
    private void updateDemoTypeRow() {
        final boolean demo = this.getModel().isDemoRequested() && this.getModel().isDemoTypeValid();
        final boolean shown = this.getModel().getDemoTypeCombo().isVisible();
        this.getModel().getDemoTypeLabel().setVisible(demo);
        this.getModel().getDemoTypeCombo().setVisible(demo);
        if (demo != shown && this.isDisplayable()) {
            // The window takes the width the row needs.
            this.pack();
        }
    }

    // ---- saving the choices ---------------------------------------------------------------------

    protected void saveUserName() {
        IniFile.setLastUser(this.getLoginFields().getTrimmedUsername());
    }

    protected void saveTradingMode() {
        IniFile.setTradingMode(this.isPaperTrading() ? TradingMode.PAPER.getCode() : TradingMode.LIVE.getCode());
    }

    protected void saveWindowPosition() {
        IniFile.writeSetting("Logon", "WindowPosition", this.getX() + "," + this.getY());
    }

    protected void saveSslSetting() {
        IniFile.setForceSsl(this.sslCheckBox.isSelected());
    }

    protected void saveLocaleSetting() {
        LocaleManager.setLocale(LocaleManager.getCurrentLocale());
    }

    // ---- state of the form ----------------------------------------------------------------------

    public LoginFields getLoginFields() {
        return this.getModel();
    }

    public JTextField getLoginField() {
        return this.getModel().getUserNameField();
    }

    public JPasswordField getPasswordField() {
        return this.getModel().getPasswordField();
    }

    public JButton getLoginButton() {
        return this.loginButton;
    }

    public JButton getCancelButton() {
        return this.cancelButton;
    }

    protected JComponent getButtonPanelView() {
        return this.buttonPanelView;
    }

    protected JLabel getAlreadyCustomerLabel() {
        return this.alreadyCustomerLabel;
    }

    protected JTextPane getDemoLabel() {
        return this.demoLabel;
    }

    protected JRadioButton getLoginRadio() {
        return this.loginRadio;
    }

    protected JRadioButton getDemoRadio() {
        return this.demoRadio;
    }

    JLabel getCaptionLabel() {
        return this.captionLabel;
    }

    JTextPane getCaptionPane() {
        return this.captionPane;
    }

    protected JCheckBox getLocalSettingsCheckBox() {
        return this.localSettingsCheckBox;
    }

    protected JCheckBox getSslCheckBox() {
        return this.sslCheckBox;
    }

    /**
     * SSL is forced by the -Dssl=true setting of the installation.
     */
    protected boolean isSslForced() {
        return Boolean.getBoolean("ssl");
    }

    JLabel getHintLabel() {
        return this.hintLabel;
    }

    LoginHeaderPanel getFooterPanel() {
        return this.headerPanel;
    }

    protected LoginOptions getLoginOptions() {
        final LoginOptions options = this.config == null ? null : this.config.getLoginOptions();
        return options != null ? options : IniFile.getLoginOptions(this.getLoginFields().getTrimmedUsername());
    }

    /**
     * The login server's address when neither the session nor a server override names one: the
     * first default endpoint, the server the settings file names ([Logon] ServerHost, ServerPort).
     */
    protected Endpoint getDefaultEndpoint() {
        synchronized (LoginSession.DEFAULT_ENDPOINTS) {
            for (final Endpoint endpoint : LoginSession.DEFAULT_ENDPOINTS) {
                return endpoint.copy();
            }
        }
        LOG.warn("No login server is set ([Logon] ServerHost and ServerPort in the settings file)");
        return new Endpoint();
    }

    protected Window getDisplayWindow() {
        return ClientFlags.isCurrent(this) ? ClientFlags.getDialog() : this;
    }

    protected String getThemeName() {
        return PlafSupport.getThemeName();
    }

    /**
     * The headless variant only saves the choices; it connects nothing.
     */
    protected boolean isEngine() {
        return false;
    }

    protected boolean isLoginEnabled() {
        return StringUtils.isNotBlank(this.getLoginFields().getTrimmedUsername());
    }

    protected boolean isStoreSettingsEnabled() {
        return !this.hideTryDemo;
    }

    protected boolean isCompactMode() {
        return DisplayMode.isCompactDisplay();
    }

    boolean isDemoMode() {
        return this.getModel().isDemo() || this.getModel().isDemoRequested();
    }

    boolean isTradingMode() {
        return this.modeControlsVisible;
    }

    boolean isPaperTrading() {
        return this.getModel().getTradingModeCombo().getSelectedItem() == TradingMode.PAPER;
    }

    boolean isExpandedLayout() {
        return this.morePanelExpanded;
    }

    boolean isMorePanelExpanded() {
        return this.morePanelExpanded;
    }

    LoginSidePanel getSidePanel() {
        return this.sidePanel;
    }

    LoginSidePanel getMorePanel() {
        return this.sidePanel;
    }

    boolean showsAccessoryPanel() {
        return this.modeControlsVisible;
    }

    AccessoryPanel getPrimaryAccessoryPanel() {
        return this.primaryAccessoryPanel;
    }

    AccessoryPanel getSecondaryAccessoryPanel() {
        return this.secondaryAccessoryPanel;
    }

    AccessoryPanel getModeIndicator() {
        return this.primaryAccessoryPanel;
    }

    boolean showsPasswordInfo() {
        return true;
    }

    JComponent getPasswordInfoComponent() {
        return this.notePane;
    }

    JComponent getStatusComponent() {
        return this.statusLabel;
    }

    /**
     * The notice shown in the form (for instance after a disconnect); null when there is none.
     */
    DisconnectEvent getDisconnectEvent() {
        return null;
    }

    LoginMode getLoginSettings() {
        return this.getLoginMode();
    }

    LoginMode getLoginMode() {
        return this.getModel().isDemoRequested() ? LoginMode.DEMO : LoginMode.STANDARD;
    }

    Component getFocusComponent() {
        return StringUtils.isBlank(this.getLoginField().getText()) ? this.getLoginField() : this.getPasswordField();
    }

    JPanel getGstatPanel() {
        return this.gstatPanel;
    }

    JComponent getMessageComponent() {
        return this.messagePane;
    }

    JComponent getDemoNotice() {
        return this.getModel().isDemoRequested() ? this.alreadyCustomerLabel : null;
    }

    /**
     * Gives a control of the form the colours of the current trading mode.
     */
    void applyModeStyle(final JComponent component) {
        if (component == null) {
            return;
        }
        component.setForeground(UIManager.getColor(this.isPaperTrading() ? "ModernprimaryText.foreground" : "ModernLogin.foreground"));
        if (component instanceof JButton) {
            getStyler().styleSecondaryButton((JButton) component);
            component.setBackground(UIManager.getColor(this.isPaperTrading() ? "LoginButtonpaper.background" : "LoginButtonlive.background"));
        }
    }

    void refreshButtons() {
        this.applyModeStyle(this.loginButton);
        getStyler().styleLinkButton(this.cancelButton);
    }

    void refreshLinks() {
        ModernUIDefaults.applyLinkStyle(this.demoLabel, false);
    }

    void refreshLabels() {
        this.getModel().refreshLabels();
    }
}
