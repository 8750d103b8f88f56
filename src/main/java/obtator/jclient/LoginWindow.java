/*
 * Shows the Swing login window and drives login through it: it collects credentials, switches
 * between a normal login and a demo login, and manages the "store settings on server" checkbox.
 * The constructor builds the field model, the hidden consent radio panel and the content panel,
 * then installs a window focus listener and a global key dispatcher. onLogin packs the entered
 * values into a LoginConfig and passes it to LoginSupport.requestMiscUrls with a
 * ShowLoginRunnable. completeLogin, reachable from package helpers through callCompleteLogin,
 * saves settings, shows the welcome dialogs and starts the connection. The skipUpdates and
 * updatingStoreSettings flags and the static call and get helpers at the end give those helpers
 * access to private state. exitSession stores a callback and disposes the window; onWindowClosed
 * runs that callback and always ends the JVM.
 */
package obtator.jclient;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowAdapter;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import feature.search.recorder.RecorderSource;
import obtator.autorestart.AutoRestartFiles;
import obtator.autoupdate.InstallerType;
import obtator.feature.welcome.WelcomeDialogs;
import obtator.ji18n.Localizer;
import obtator.jclient.login.LoginConfig;
import obtator.jclient.login.LoginSession;
import obtator.jclient.login.LoginSupport;
import obtator.jconnection.JTSAuthConnection;
import obtator.jconnection.Connection;
import obtator.jconnection.ConnectionRegistry;
import obtator.jconnection.Endpoint;
import obtator.jconnection.validate.NetworkMonitor;
import obtator.jsetting.IniFile;
import obtator.jtscomponents.TooltipLabel;
import obtator.jtscomponents.WindowFrame;
import obtator.jtscomponents.WindowOwner;
import obtator.jtscomponents.html.HtmlTextPanes;
import obtator.jtscomponents.plaf.ModernUIDefaults;
import obtator.jutils.AppLog;
import obtator.jutils.FileUtils;
import obtator.jutils.WindowState;
import obtator.jutils.StringUtils;
import obtator.jutils.thread.Snoozer;
import obtator.trader.common.LauncherImages;
import obtator.trader.common.tag.CompetitionTags;
import obtator.trader.common.url.DemoUser;
import obtator.trader.common.url.MiscUrls;
import obtator.trader.common.url.ServerAddress;
import obtator.trader.common.url.UrlFormatter;

/**
 * Extends the shared base login window. It reports itself as a supported RecorderSource, and as
 * WindowOwner it hands out the main frame once one exists.
 */
public class LoginWindow extends BaseLoginWindow
    implements RecorderSource,
    WindowOwner,
    ConnectionSelector {

    private static final Logger LOG = LogManager.getLogger(LoginWindow.class);
    /**
     * Base width for the demo caption, scaled by the font factor in updateDemoCaption; at scale
     * 1.5 it becomes (int) 16.5 = 16.
     */
    private final static int CAPTION_WIDTH_UNITS = 11;
    private static final int DEFAULT_GAP = 10;
    /**
     * getErrorColor picks this brighter red for the "dark" theme and DARK_RED for every other
     * theme.
     */
    private static final Color BRIGHT_RED = new Color(255, 50, 50);
    private static final Color DARK_RED = new Color(160, 0, 0);
    /**
     * Same key that setStoreSettingsSelected reads with Boolean.getBoolean. When that system
     * property is "true", the store checkbox is never checked by code.
     */
    public static final String STORE_SETTINGS_UNSELECT_PROPERTY = "storeSettingsUnselect";

    /**
     * Its enabled and selected state comes from updateStoreSettingsState, setOptionsEnabled and
     * initStoreSettingsListeners, not from this declaration.
     */
    private final JCheckBox storeSettingsCheckBox = new JCheckBox();
    private final JCheckBox migrateSettingsCheckBox = new JCheckBox();
    private final JLabel storeSettingsLabel = new TooltipLabel();
    private final JLabel migrateSettingsLabel = new TooltipLabel();
    /**
     * Hidden in the constructor; other package classes reach it through getCapsLockWarningLabel.
     */
    private final JLabel capsLockWarningLabel = new JLabel(Localizer.get("Cap_Lock_Warning"));
    private final JLabel demoCaptionLabel = new JLabel();
    /**
     * Starts hidden. refreshLayout shows it only while a demo login is selected or requested.
     */
    private final JPanel radioPanel;
    /**
     * Groups the login and demo radios so at most one is selected. clearSelection is used to leave
     * neither selected.
     */
    private final ButtonGroup radioGroup = new ButtonGroup();

    private final JPanel contentPanel;
    private final LoginFields model;
    private final ReconnectPolicy connector;
    final LoginSession loginState;
    /**
     * Removed again in onLoginSuccess, so it only acts while login is still pending.
     */
    private final WindowAdapter focusListener = new FocusRobotListener(this);
    /**
     * Registered with the global KeyboardFocusManager in the constructor, so it sees key events
     * for the whole application.
     */
    private final KeyEventDispatcher keyDispatcher = new CapsLockDispatcher(this);

    /**
     * Set by exitSession and run once by onWindowClosed just before the JVM exits.
     */
    private Runnable exitCallback;

    /**
     * While true, setStoreSettingsSelected changes nothing. It is toggled only through
     * setSkipUpdates.
     */
    private boolean skipUpdates;
    /**
     * True only while setStoreSettingsSelected calls setSelected. Other code can read it through
     * isUpdatingStoreSettings to tell a change made by code from a click.
     */
    private boolean updatingStoreSettings;
    /**
     * Replaced on every startValidation call, which destroys the previous instance first. It stays
     * null when no network check is needed.
     */
    private NetworkMonitor validator;
    /**
     * Null until initContentPane runs, which is why onTradingModeChanged checks it before use.
     */
    private LoginLayout modeView;

    @Override
    public LoginSession getLoginState() {
        return this.loginState;
    }

    @Override
    public LoginFields getModel() {
        return this.model;
    }

    @Override
    public boolean isStoreSettingsSelected() {
        return this.storeSettingsCheckBox.isSelected();
    }

    @Override
    public boolean isMigrateSettingsSelected() {
        return this.migrateSettingsCheckBox.isSelected();
    }

    @Override
    public Window getActiveWindow() {
        return ClientMode.hasMainFrame() ? ClientMode.getMainFrame() : this;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    protected JCheckBox getStoreSettingsCheckBox() {
        return this.storeSettingsCheckBox;
    }

    protected JLabel getStoreSettingsLabel() {
        return this.storeSettingsLabel;
    }

    protected JCheckBox getMigrateSettingsCheckBox() {
        return this.migrateSettingsCheckBox;
    }

    protected JLabel getMigrateSettingsLabel() {
        return this.migrateSettingsLabel;
    }

    protected JPanel getRadioPanel() {
        return this.radioPanel;
    }

    protected JPanel getContentPanel() {
        return this.contentPanel;
    }

    /**
     * The order of assignments matters. The model needs loginState. createRadioPanel calls
     * syncRadioSelection, which reads the model. createContentPanel reads the model's left and
     * right panels. So the model must exist before either panel is built.
     */
    public LoginWindow(final LoginSession loginState, final LoginConfig fields) {
        super("", fields);
        this.loginState = loginState;
        this.model = new LoginFields(this, loginState.getModelSettings(), new ModelChangeHandler(this),
            new ModelSelectionHandler(this));
        this.radioPanel = this.createRadioPanel();
        this.contentPanel = this.createContentPanel();
        this.connector = new ReconnectPolicy(this, fields);

        this.capsLockWarningLabel.setVisible(false);
        this.capsLockWarningLabel.setIcon(LauncherImages.WARNING.getIcon());
        this.setIconImage(LauncherImages.APP_ICON.getImage());

        // windowTracker comes from the base class and may be absent, in which case the window is
        // simply not registered.
        if (this.windowTracker != null) {
            this.windowTracker.register(this);
        }

        this.addWindowFocusListener(this.focusListener);
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
            .addKeyEventDispatcher(this.keyDispatcher);
    }

    @Override
    protected void setLoginActive(final boolean active) {
        // Depends on modeView, so it only works after initContentPane has installed a layout.
        this.modeView.getLoginControls()
            .setActive(active);
    }

    private Color getLauncherTextColor() {
        return UIManager.getColor("ModernLaucherText.foreground");
    }

    private Color getErrorColor() {
        // Any theme name other than exactly "dark", including null, gives DARK_RED.
        return "dark".equals(getThemeName()) ? BRIGHT_RED : DARK_RED;
    }

    @Override
    protected void positionWindow() {
        StringUtils.centerWindow(this.getDisplayWindow());
    }

    @Override
    protected void refreshState() {
        // After the base refresh, adds the store checkbox listeners (or disables the checkbox) and
        // gives the model the current button panel view.
        super.refreshState();
        this.initStoreSettingsListeners();
        this.getModel()
            .setButtonPanel(this.getButtonPanelView());
    }

    @Override
    protected void updateLayout() {
        super.updateLayout();
        // The cancel button is handed to the model only after the base class has rebuilt the
        // layout that holds it.
        this.model.setCancelButton(this.getCancelButton());
    }

    @Override
    public void displayLogin(final boolean isOverridden) {
        super.displayLogin(isOverridden);
        // When fonts are scaled, the current content pane is resized first. Outside embedded mode
        // the window is then hidden, cleared, rebuilt through initContentPane, packed, recentred
        // and shown again, so the layout matches the new font sizes.
        if (obtator.AppContext.getFontScale() != 1.0F) {
            obtator.AppContext.applyCurrentFontSize(this.getContentPane());
            // Rebuild the content so the scaled fonts take effect
            if (!ClientMode.isEmbedded()) {
                this.setVisible(false);
                this.getContentPane()
                    .removeAll();
                this.initContentPane();
                this.pack();
                this.positionWindow();
                this.setVisible(true);
            }
        }

        LOG.info("Basic init done. Login window shown");
        // LoginShownTask is queued to run later rather than in this call, after the window has
        // been shown.
        StringUtils.runLater(new LoginShownTask(this));
        this.checkPlatformCompatibility(this.getDisplayWindow());
    }

    /**
     * Runs only on a Mac whose installer is not white-labelled. It needs a non-empty
     * appleSiliconVersion value and quits if os.arch contains "aarch". Otherwise, on an Apple
     * silicon host it queues the warning dialog on the event thread. Example: Mac, not
     * white-labelled, version value set, os.arch "x86_64", silicon host gives the dialog.
     */
    private void checkPlatformCompatibility(final Window activeWindow) {
        boolean shouldCheck = StringUtils.isMac();
        if (!shouldCheck) {
            return;
        }

        shouldCheck = InstallerType.getInstance()
            .isInstall4jWhiteLabeled();
        if (!shouldCheck) {
            // nullToEmpty keeps the later toLowerCase call from failing when the os.arch property
            // is missing.
            final String osArch = StringUtils.nullToEmpty(System.getProperty("os.arch"));
            final String siliconVersion = MiscUrls.appleSiliconVersion.getValue();
            shouldCheck = StringUtils.isNotEmpty(siliconVersion);

            if (!shouldCheck) {
                return;
            }

            // A JVM already running natively on ARM needs no warning
            shouldCheck = osArch.toLowerCase()
                .contains("aarch");

            if (shouldCheck) {
                return;
            }

            shouldCheck = StringUtils.isAppleSiliconHost();
            if (shouldCheck) {
                SwingUtilities.invokeLater(() -> showPlatformWarningDialog(activeWindow, siliconVersion));
            }
        }
    }

    @Override
    protected void setupFields(final LoginConfig fields) {
        // Computes the checkbox state once the base has filled the fields, then keeps listening to
        // the login field's document so edits to it trigger a DocumentChangeListener.
        super.setupFields(fields);
        this.updateStoreSettingsState();

        this.getLoginField()
            .getDocument()
            .addDocumentListener(new DocumentChangeListener(this));
    }

    /**
     * True whenever the Communication section has a SettingsDir value, since the lookup falls back
     * to null only when it is absent.
     */
    static boolean hasSettingsDir() {
        final String settingsDir = IniFile.getValue("Communication", "SettingsDir", null);
        return settingsDir != null;
    }

    @Override
    protected String getButtonTextKey() {
        // Checks happen in priority order. Login-to-demo wins and also relabels the "already a
        // customer" text; then ini demo mode; then the base key. The boolean is reused for both
        // checks.
        boolean alreadyCustomer = this.isLoginToDemoEnabled();
        if (alreadyCustomer) {
            this.getAlreadyCustomerLabel()
                .setText(Localizer.get("Already_a_customer"));
            return "Login_here";
        }

        alreadyCustomer = IniFile.isDemoMode();
        if (alreadyCustomer) {
            return "Return_To_Demo";
        }

        return super.getButtonTextKey();
    }

    /**
     * Both conditions must hold: store settings enabled in the base class, and a demo requested in
     * the model.
     */
    protected boolean isLoginToDemoEnabled() {
        boolean hasLoginAndDemo = this.isStoreSettingsEnabled();
        if (!hasLoginAndDemo) {
            return false;
        }

        hasLoginAndDemo = this.getModel()
            .isDemoRequested();
        return hasLoginAndDemo;
    }

    /**
     * The checkbox is usable only when the trimmed name is not a demo login, the log is not
     * restricted and local settings are unchecked; otherwise it is disabled and cleared. Note that
     * the session is taken from LoginSupport, not from this.loginState.
     */
    private void updateStoreSettingsState() {
        final boolean enabled = !LoginConfig.isDemoLogin(this.getModel()
            .getTrimmedUsername())
            && !AppLog.isRestricted()
            && !this.getLocalSettingsCheckBox()
                .isSelected();

        this.storeSettingsCheckBox.setEnabled(enabled);
        if (!enabled) {
            this.setStoreSettingsSelected(false);
            return;
        }

        final String userName = this.getModel()
            .getTrimmedUsername();
        final LoginSession state = LoginSupport.getInstance()
            .getLoginState();
        final String loginKey = StringUtils.isNotEmpty(userName)
            ? LoginSupport.resolveUserKey(StringUtils.normalize(userName)) : null;

        // A name whose key file already exists uses the stored default. A null default counts as
        // unchecked.
        if (!StringUtils.isEmpty(userName) && FileUtils.exists(loginKey)) {
            final Boolean onState = state.getDefaultStoreSettings();
            if (onState == null) {
                this.setStoreSettingsSelected(false);
                return;
            }

            this.setStoreSettingsSelected(onState);
            return;
        }

        final Boolean onState;
        // The server answer is read while holding the session's monitor.
        synchronized (state) {
            onState = state.getStoreSettingsOnServer();
        }

        // A null answer means the server has not replied yet. StoreSettingsRetry is scheduled as a
        // daemon task 500 ms later instead of guessing a value.
        if (onState != null) {
            this.setStoreSettingsSelected(onState.booleanValue());
        } else {
            // The server answer is not there yet, look again later
            Snoozer.submitDaemon(500, new StoreSettingsRetry(this, state));
        }
    }

    /**
     * Every change the code makes to the checkbox goes through here. Example: selected true with
     * -DstoreSettingsUnselect=true leaves it unchecked. Swing fires item listeners during
     * setSelected, so they run while updatingStoreSettings is true.
     */
    private void setStoreSettingsSelected(final boolean selected) {
        if (this.skipUpdates) {
            return;
        }

        this.updatingStoreSettings = true;
        this.storeSettingsCheckBox.setSelected(selected && !Boolean.getBoolean("storeSettingsUnselect"));
        this.updatingStoreSettings = false;
    }

    /**
     * When login is allowed, adds the action listener and the item listener that swaps the tooltip
     * and icon. Otherwise the checkbox is disabled and cleared. The border is removed in both
     * cases.
     */
    private void initStoreSettingsListeners() {
        if (this.isLoginAllowed(this.getLoginState())) {
            this.storeSettingsCheckBox.addActionListener(new StoreSettingsActionListener(this));
            this.storeSettingsCheckBox.addItemListener(this::onStoreSettingsItemChanged);
        } else {
            this.storeSettingsCheckBox.setEnabled(false);
            this.setStoreSettingsSelected(false);
        }

        this.storeSettingsCheckBox.setBorder(null);
    }

    /**
     * Returns whether the raw login field text, not trimmed, counts as a demo login for
     * LoginConfig.
     */
    private final boolean isValidUsername() {
        return LoginConfig.isDemoLogin(this.getLoginField()
            .getText());
    }

    @Override
    final boolean isLoginReady() {
        return this.isValidUsername() && !this.getPasswordField()
            .isEnabled();
    }

    /**
     * There are three outcomes. First, when isLoginEnabled is false and store settings are
     * enabled, the demo request flag is flipped and the whole demo UI is refreshed. Second, when
     * isLoginEnabled is true and WB demo direct is off, nothing happens. Third, in every other
     * case the fields are filled with the empty demo credentials and the login button is enabled.
     */
    @Override
    protected void onNoUsernameLoginToDemo() {
        final boolean usernameIsEmpty = this.isLoginEnabled();
        final boolean usernameIsEmptyDemo = usernameIsEmpty && MiscUrls.isWbDemoDirect();

        if (!usernameIsEmpty && this.isStoreSettingsEnabled()) {
            final boolean newState = !this.getModel()
                .isDemoRequested();
            this.getModel()
                .setDemoRequested(newState);

            // Leaving demo resets the button text. Entering demo shows "Try_demo" only while the
            // radio panel is still hidden; once it is visible the text is reset.
            if (!newState && !this.isDemoSelected()) {
                this.resetLoginButtonText();
            } else if (!this.radioPanel.isVisible()) {
                this.getLoginButton()
                    .setText(Localizer.get("Try_demo"));
            } else {
                this.resetLoginButtonText();
            }

            // The demo link text follows getButtonTextKey, which reads the request flag that was
            // just toggled.
            String buttonTextKey = this.getButtonTextKey();
            this.getDemoLabel()
                .setText(HtmlTextPanes.toLinkHtml(Localizer.get(buttonTextKey)));
            ModernUIDefaults.applyLinkStyle(this.getDemoLabel(), false);
            this.updateDemoCaptionLayout();
            this.updateRadioState();
            this.updateDemoTexts();
            // The consent choice shows in demo mode.
            this.refreshLayout();
            this.updateDemoFields();
            this.getModel()
                .onModeSwitch();

            // In embedded mode the window is made visible again after the rebuild.
            if (ClientMode.isEmbedded()) {
                this.setVisible(true);
            }

            return;
        }

        if (usernameIsEmpty && !usernameIsEmptyDemo) {
            return;
        }

        this.getLoginField()
            .setText(LoginConfig.EMPTY_CREDENTIALS.getLogin());
        this.getPasswordField()
            .setText(LoginConfig.EMPTY_CREDENTIALS.getPassword());
        this.getLoginButton()
            .setEnabled(true);
        this.updateDemoFields();
    }

    @Override
    protected void onNoInternet() {
        super.onNoInternet();
        // Recomputes the store checkbox after the base has handled the lost connection.
        this.updateStoreSettingsState();
    }

    @Override
    protected void initContentPane() {
        super.initContentPane();

        // A new layout object is built on every call, including the rebuild in displayLogin, so
        // modeView always points to the current content pane.
        this.modeView = ClientMode.isEmbedded() ? new EmbeddedLoginLayout(this) : new StandardLoginLayout(this);
        this.installLayout(this.modeView);
        this.setContentPane(this.modeView.getRootPanel());

        // The radios are synced again because the rebuilt layout reads the saved consent answer
        // afresh.
        this.syncRadioSelection();
    }

    @Override
    void refreshLayout() {
        super.refreshLayout();
        final boolean selected = this.isDemoSelected();
        if (selected) {
            boolean radioPanelVisible = this.radioPanel.isVisible();
            if (!radioPanelVisible) {
                this.radioPanel.setVisible(true);
                ((CollapsibleFormPanel) this.modeView.getFormPanel()).setCompact(false);
                this.updateDemoButton();
                this.pack();
                this.repaint();
            }

            // The variable is reused here to hold whether the saved answer is true; it no longer
            // means visibility.
            radioPanelVisible = Boolean.TRUE.equals(this.readGdprAnswer(this.getLoginField()
                .getText()));
            if (radioPanelVisible) {
                this.getLoginRadio()
                    .setSelected(true);
                return;
            }

            radioPanelVisible = Boolean.FALSE.equals(this.readGdprAnswer(this.getLoginField()
                .getText()));
            if (radioPanelVisible) {
                this.getDemoRadio()
                    .setSelected(true);
                return;
            }

            // Unlike syncRadioSelection, this clears the selection even while in demo mode, so the
            // user must choose again.
            this.radioGroup.clearSelection();
            return;
        }

        if (this.radioPanel.isVisible()) {
            this.radioPanel.setVisible(false);
            ((CollapsibleFormPanel) this.modeView.getFormPanel()).setCompact(true);

            this.updateDemoButton();
            this.pack();
            this.repaint();
        }
    }

    /**
     * Shows the demo button text whenever demo is active or requested, and the normal text
     * otherwise.
     */
    private void updateDemoButton() {
        if (this.isDemoSelected()) {
            this.getLoginButton()
                .setText(Localizer.get("Try_demo"));
        } else {
            this.resetLoginButtonText();
        }
    }

    protected boolean isDemoSelected() {
        return this.getModel()
            .isDemo() || this.getModel()
            .isDemoRequested();
    }

    /**
     * Same saved-answer lookup as refreshLayout, but with no stored answer it clears the radios
     * only when the model is not in demo mode.
     */
    private void syncRadioSelection() {
        boolean innerSelected = Boolean.TRUE.equals(this.readGdprAnswer(this.getLoginField()
            .getText()));

        if (innerSelected) {
            this.getLoginRadio()
                .setSelected(true);
            return;
        }

        innerSelected = Boolean.FALSE.equals(this.readGdprAnswer(this.getLoginField()
            .getText()));
        if (innerSelected) {
            this.getDemoRadio()
                .setSelected(true);
            return;
        }

        if (!this.getModel()
            .isDemo()) {
            this.radioGroup.clearSelection();
        }
    }

    /**
     * Called from the constructor. Both radio listeners restore the launcher text colour, undoing
     * the red that refreshTitleColor sets. The caption sits above the radio row with DEFAULT_GAP
     * spacing and may stretch to Short.MAX_VALUE wide. The panel starts hidden.
     */
    public final JPanel createRadioPanel() {
        this.radioGroup.add(this.getLoginRadio());
        this.radioGroup.add(this.getDemoRadio());
        this.syncRadioSelection();

        this.getLoginRadio()
            .addActionListener(this::onLoginRadioSelected);
        this.getDemoRadio()
            .addActionListener(this::onDemoRadioSelected);

        final JPanel panel = new JPanel();
        panel.setOpaque(false);
        this.getLoginRadio()
            .setOpaque(false);
        this.getDemoRadio()
            .setOpaque(false);

        final GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);

        final Color color = this.getLauncherTextColor();

        this.getCaptionLabel()
            .setForeground(color);

        final JPanel checkPanel = new JPanel(new FlowLayout());
        checkPanel.setOpaque(false);

        checkPanel.add(this.getLoginRadio());
        checkPanel.add(this.getDemoRadio());

        layout.setVerticalGroup(layout.createSequentialGroup()
            .addGap(DEFAULT_GAP)
            .addComponent(this.getCaptionLabel())
            .addGap(DEFAULT_GAP)
            .addComponent(checkPanel));

        layout.setHorizontalGroup(layout.createParallelGroup()
            .addComponent(this.getCaptionLabel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                Short.MAX_VALUE)
            .addComponent(checkPanel));
        panel.setVisible(false);

        this.getLoginRadio()
            .setForeground(color);
        this.getDemoRadio()
            .setForeground(color);
        this.getCaptionLabel()
            .setForeground(color);
        return panel;
    }

    /**
     * Lays the two model panels side by side. The left panel keeps its preferred size and stays
     * centred. The right panel ends the row with weightx 1 and horizontal fill, so it takes all
     * the extra width.
     */
    public JPanel createContentPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);

        this.getModel()
            .getLeftPanel()
            .setOpaque(false);
        this.getModel()
            .getRightPanel()
            .setOpaque(false);

        final GridBagConstraints panel1Constraints = new GridBagConstraints();
        panel1Constraints.weighty = 1.0D;
        panel1Constraints.anchor = GridBagConstraints.CENTER;
        panel1Constraints.insets = new Insets(5, 5, 5, 5);

        final GridBagConstraints panel2Constraints = new GridBagConstraints();
        panel2Constraints.gridwidth = GridBagConstraints.REMAINDER;
        panel2Constraints.weightx = 1.0D;
        panel2Constraints.weighty = 1.0D;
        panel2Constraints.fill = GridBagConstraints.HORIZONTAL;
        panel2Constraints.anchor = GridBagConstraints.CENTER;
        panel2Constraints.insets = new Insets(5, 5, 5, 5);

        panel.add(this.getModel()
            .getLeftPanel(), panel1Constraints);
        panel.add(this.getModel()
            .getRightPanel(), panel2Constraints);
        return panel;
    }

    /**
     * addRemoteSettings is called only when server-stored settings are confirmed true, and then
     * receives the compact flag.
     */
    protected boolean canUseMode(final LoginMode theMode) {
        boolean canUseModeWithRemoteSettings = this.hasLoginSettings();
        if (!canUseModeWithRemoteSettings) {
            return false;
        }

        canUseModeWithRemoteSettings = theMode.addRemoteSettings(this.isCompactMode());
        return canUseModeWithRemoteSettings;
    }

    /**
     * A null server answer (not known yet) and any disallowed session both give false.
     */
    private boolean hasLoginSettings() {
        final LoginSession loginState = this.getLoginState();
        if (this.isLoginAllowed(loginState)) {
            if (loginState.getStoreSettingsOnServer() == null) {
                return false;
            }

            return loginState.getStoreSettingsOnServer();
        }

        return false;
    }

    /**
     * Login is blocked for a read-only session and in offline mode.
     */
    private boolean isLoginAllowed(final LoginSession loginState) {
        if (loginState.isReadOnly()) {
            return false;
        }

        return !this.getLoginOptions()
            .isOfflineMode();
    }

    /**
     * Defers ShowAllFieldsTask to the event thread so it runs after the current event has
     * finished.
     */
    private void refreshUI() {
        SwingUtilities.invokeLater(new ShowAllFieldsTask(this));
    }

    @Override
    protected void onShowAllFields() {
        super.onShowAllFields();
        this.refreshUI();
    }

    @Override
    protected void onUseSsl() {
        final Endpoint url = this.getLoginState()
            .getConnectionConfig();
        final boolean ssl = this.isSslForced() || this.getSslCheckBox()
            .isSelected();

        url.setSsl(ssl);
    }

    @Override
    protected void applyConnection(final boolean isCustom, final Endpoint url) {
        if (isCustom && url != null) {
            this.getLoginState()
                .setConnectionConfig(url);
        } else if (!this.getLoginState()
            .isUsingDefaultEndpoint()
            || LoginSession.DEFAULT_ENDPOINTS.contains(this.getLoginState()
                .getConnectionConfig())) {
            final ServerAddress innerUrl = UrlFormatter.getInstance()
                .getServerOverride();
            // A missing override, or one without a usable host and port, falls back to the
            // default endpoint that the settings name.
            if (innerUrl == null) {
                this.getLoginState()
                    .setConnectionConfig(this.getDefaultEndpoint());
            } else if (innerUrl.getPort() > 0 && StringUtils.isNotEmpty(innerUrl.getHost())) {
                this.getLoginState()
                    .setConnectionConfig(new Endpoint(innerUrl.getHost(), innerUrl.getPort()));
            } else {
                this.getLoginState()
                    .setConnectionConfig(this.getDefaultEndpoint());
            }
        }

        // Logs the resulting host and port, and the client id under the name localPort.
        LOG.info("host = " + this.getLoginState()
            .getConnectionConfig()
            .getHost());
        LOG.info("remotePort = " + this.getLoginState()
            .getConnectionConfig()
            .getPort());
        LOG.info("localPort = " + this.getLoginState()
            .getConnectionConfig()
            .getClientId());
    }

    @Override
    protected void onLogin() {
        final String login;
        final String innerPassword;
        final String beeId;

        DemoUser demoType = null;
        if (this.getModel()
            .isDemo()) {
            if (this.getModel()
                .hasDemoAccount()) {
                demoType = this.getModel()
                    .getSelectedDemoType();
                if (demoType == null) {
                    login = LoginConfig.EMPTY_CREDENTIALS.getLogin();
                } else {
                    login = demoType.getUserName();
                }
            } else {
                login = LoginConfig.EMPTY_CREDENTIALS.getLogin();
            }

            innerPassword = "";
            beeId = this.getModel()
                .getTrimmedUsername();
            if (!this.isAnyRadioSelected()) {
                this.refreshTitleColor();
                return;
            }
        } else {
            login = this.getModel()
                .getTrimmedUsername();
            // isLoginReady replaces the typed password with the empty-credentials password.
            innerPassword = this.isLoginReady() ? LoginConfig.EMPTY_CREDENTIALS.getPassword() : this.getModel()
                .getPasswordText();
            beeId = null;
        }

        final LoginConfig fields = new LoginConfig(login, innerPassword, beeId,
            demoType);
        if (demoType != null) {
            LOG.info("LoginWindow.onLogin() - received beeDemoType={}", demoType.getDemoType());
        }

        fields.setLoginOptions(IniFile.getLoginOptions(fields.getLogin()));
        // Consent is true only when the login radio is selected. Non-demo logins with no radio
        // selected record false.
        fields.setGdprConsent(Boolean.valueOf(this.getLoginRadio()
            .isSelected()));

        // Restart user and session are copied only when auto-restart is supported.
        if (AutoRestartFiles.isRestartSupported()) {
            fields.setRestartUser(this.getLoginOptions()
                .getRestartUser());
            fields.setRestartSession(this.getLoginOptions()
                .getRestartSession());
        }

        LOG.info("LoginWindow.onLogin() - request MiscUrls");
        // The login goes on only through ShowLoginRunnable once the misc URL request has been
        // issued.
        LoginSupport.requestMiscUrls(new ShowLoginRunnable(this, fields));
    }

    private boolean isAnyRadioSelected() {
        return this.getLoginRadio()
            .isSelected() || this.getDemoRadio()
            .isSelected();
    }

    /**
     * The caption turns to the error colour only in demo mode with neither radio selected. It does
     * not turn back here; the radio action listeners restore it.
     */
    private void refreshTitleColor() {
        if (this.getLoginRadio()
            .isSelected()) {
            return;
        }

        if (this.getDemoRadio()
            .isSelected()) {
            return;
        }

        if (!this.getModel()
            .isDemo()) {
            return;
        }

        this.getCaptionLabel()
            .setForeground(this.getErrorColor());
        this.repaint();
    }

    @Override
    protected void onTradingModeChanged() {
        super.onTradingModeChanged();
        this.refreshTitleColor();

        if (this.modeView == null) {
            return;
        }

        final LoginFormPanel formPanel = this.modeView.getFormPanel();
        if (formPanel == null) {
            return;
        }

        this.modeView.getFormPanel()
            .onTradingModeChanged();
    }

    @Override
    protected void refreshColors() {
        super.refreshColors();
        this.refreshTitleColor();
    }

    /**
     * Stores a single entry of the form userKey,boolean, so a later user's answer replaces an
     * earlier one. Example: key "k" with selected true is written as "k,true".
     */
    private void saveGdprAnswer(final String login, final boolean selected) {
        IniFile.writeSetting("Logon", "GDPRQuestion", LoginSupport.userKey(login) + "," + String.valueOf(selected));
    }

    /**
     * Returns null unless the entry splits into exactly two parts and the first part matches this
     * login's user key. A key that contains a comma therefore never matches. Boolean.valueOf
     * yields true only for "true", ignoring case.
     */
    private Boolean readGdprAnswer(final String login) {
        final String[] sections = IniFile.getValue("Logon", "GDPRQuestion", "").split(",");
        if (sections.length != 2) {
            return null;
        }

        final String complexKey = LoginSupport.userKey(login);
        if (!complexKey.equals(sections[0])) {
            return null;
        }

        return Boolean.valueOf(sections[1]);
    }

    @Override
    public void onLoginSuccess() {
        this.removeWindowFocusListener(this.focusListener);

        this.setBusy(true);
        IniFile.saveLastUser(this.getLoginOptions()
            .getLastUser());

        if (!this.getModel()
            .isDemo()) {
            return;
        }

        if (this.isAnyRadioSelected()) {
            this.saveGdprAnswer(this.getLoginField()
                .getText(), this.getLoginRadio()
                .isSelected());
        }
    }

    @Override
    public void onCancelClicked() {
        this.onCancelLogin();
    }

    /**
     * Saves user, mode, position, SSL, locale and connection data first. Engine runs stop there.
     * Otherwise it flags a pending auto-login when both session and fields ask for one, shows the
     * welcome dialogs, locks the options and starts the connection.
     */
    private void completeLogin(final LoginConfig fields) {
        this.saveUserName();
        this.saveTradingMode();
        this.saveWindowPosition();
        this.setBusy(false);
        this.saveSslSetting();
        IniFile.saveConnectionSetting(this.getLoginState()
            .getConnectionConfig());
        this.saveLocaleSetting();
        IniFile.saveConnectionOptions(this.getLoginState()
            .getConnectionOptions());
        IniFile.saveConnectionSetting(this.getLoginState()
            .getConnectionSetting());

        if (this.isEngine()) {
            return;
        }

        if (this.getLoginState()
            .isAutoLogin() && fields != null && fields.isAutoLogin()) {
            this.getLoginState()
                .setAutoLoginPending(true);
        }

        WelcomeDialogs.show(this, this.getLoginState()
            .getStatistics(), fields);
        this.setOptionsEnabled(false);
        this.startValidation(fields);
    }

    /**
     * Destroys any earlier monitor before connecting. A NetworkMonitor is created only when
     * NetworkMonitor.isCheckNeeded says so. The connector always receives the current value, which
     * may be null, and only a non-null monitor is activated.
     */
    private void startValidation(final LoginConfig fields) {
        if (this.validator != null) {
            this.validator.destroy();
        }

        this.validator = null;

        final JTSAuthConnection authConnection = this.connector.connect(fields);
        if (NetworkMonitor.isCheckNeeded(this.loginState)) {
            this.validator = new NetworkMonitor(authConnection);
        }

        this.connector.setValidator(this.validator);

        if (this.validator == null) {
            return;
        }

        this.validator.activate();
    }

    @Override
    public void exitSession(final Runnable callback) {
        this.exitCallback = callback;
        LOG.info("LoginWindow.exitSession()");
        this.dispose();
    }

    @Override
    public void onWindowClosed() {
        LOG.info("Application exit");
        try {
            if (this.exitCallback != null) {
                this.exitCallback.run();
            }
        } catch (final Throwable ex) {
            LOG.error("Exception occurred", ex);
        }

        System.exit(0);
    }

    @Override
    protected void onCancel() {
        LOG.info("Cancel login");
        this.dispose();
    }

    /**
     * Called from onCancelClicked.
     */
    private void onCancelLogin() {
        // No splash screen is up before a login was started.
        if (WelcomeDialogs.getInstance() != null) {
            WelcomeDialogs.getInstance()
                .closeSplashScreen();
        }
    }

    @Override
    public void dispose() {
        try {
            super.dispose();
        } catch (final Exception ex) {
        }
    }

    @Override
    public void showError(final String message) {
        this.toFront();

        WindowState.showDialog(null, message, 1, -1, (String) null, false, true)
            .show();

        final Connection connection = ConnectionRegistry.getCurrent();
        if (connection == null) {
            System.exit(0);
            return;
        }

        connection.shutdown(false);
    }

    @Override
    public void setOptionsEnabled(final boolean enable) {
        super.setOptionsEnabled(enable);
        this.migrateSettingsCheckBox.setEnabled(enable);
        if (enable) {
            this.updateStoreSettingsState();
        } else {
            this.storeSettingsCheckBox.setEnabled(false);
        }

        if (enable) {
            this.getModel()
                .updateFieldStates();
        }
    }

    /**
     * The scaled width is written into the localized caption. Example: scale 1.25 gives (int)
     * 13.75 = 13. Compact mode removes the "<br>" breaks so the caption fits on one line.
     */
    private void updateDemoCaption() {
        String innerCaption = String.format(Localizer.get("Demo_caption"),
            Integer.toString((int) (obtator.AppContext.getFontScale() * CAPTION_WIDTH_UNITS)));
        if (this.isCompactMode()) {
            innerCaption = innerCaption.replace("<br>", "");
        }

        this.demoCaptionLabel.setText(innerCaption);
    }

    @Override
    protected void onModeVisibility(final boolean isEnabled) {
        this.modeView.getModePanel()
            .setVisible(isEnabled);
        this.setModeControlsVisible(isEnabled);

        if (ClientMode.isEmbedded()) {
            this.modeView.attach(this);
        }

        this.modeView.getFormPanel()
            .relayout();
    }

    @Override
    protected void updateTexts() {
        super.updateTexts();
        this.updateDemoCaption();

        final String title = Localizer.get("Login");
        if (this.getDisplayWindow() instanceof WindowFrame) {
            ((WindowFrame) this.getDisplayWindow()).setTitle(title);
        } else {
            this.setTitle(title);
        }

        this.getCancelButton()
            .setText(Localizer.get("Cancel"));
        this.updateDemoButton();
        this.migrateSettingsCheckBox.setText(Localizer.get("Attempt_to_migrate_settings"));
        this.storeSettingsCheckBox.setText(Localizer.get("Store_settings_on_server"));
        this.storeSettingsLabel.setToolTipText(Localizer.get("Store_settings_on_server_Tip"));
        this.migrateSettingsLabel.setToolTipText(Localizer.get("Migrate_settings_tip"));

        this.model.refreshLabels();
        this.getFooterPanel()
            .update(true);
    }

    private void onDemoRadioSelected(final ActionEvent e) {
        this.getCaptionLabel()
            .setForeground(this.getLauncherTextColor());
        this.repaint();
    }

    private void onLoginRadioSelected(final ActionEvent e) {
        this.getCaptionLabel()
            .setForeground(this.getLauncherTextColor());
        this.repaint();
    }

    /**
     * A checked box shows the warning icon and the "checked" tooltip. An unchecked box gets back
     * the info icon from UIManager and the plain tooltip.
     */
    private void onStoreSettingsItemChanged(final ItemEvent itemEvent) {
        if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
            this.storeSettingsLabel.setToolTipText(Localizer.get("Store_settings_on_server_tip_checked"));
            this.storeSettingsLabel.setIcon(LauncherImages.WARNING.getIcon());
        } else {
            this.storeSettingsLabel.setToolTipText(Localizer.get("Store_settings_on_server_Tip"));
            this.storeSettingsLabel.setIcon((Icon) UIManager.get("ModerninfoIcon"));
        }
    }

    /**
     * Static so the lambda in checkPlatformCompatibility can queue it with only the window and
     * version value.
     */
    private static void showPlatformWarningDialog(final Window window, final String siliconVersion) {
        WindowState.showDialog(window, CompetitionTags.APPLE_SILICON_INCOMPATIBLE_JDK.format(siliconVersion), 2, -1, "", false,
            true).show();
    }

    /**
     * The static helpers below expose private members to other classes in this package.
     */
    static void callRefreshUI(final LoginWindow window) {
        window.refreshUI();
    }

    static LoginLayout getModeView(final LoginWindow window) {
        return window.modeView;
    }

    static void callUpdateStoreSettingsState(final LoginWindow window) {
        window.updateStoreSettingsState();
    }

    static void callSetStoreSettingsSelected(final LoginWindow window, final boolean selected) {
        window.setStoreSettingsSelected(selected);
    }

    static boolean isUpdatingStoreSettings(final LoginWindow window) {
        return window.updatingStoreSettings;
    }

    /**
     * Returns the value it was given, so a caller can use the call itself as the new flag value.
     */
    static boolean setSkipUpdates(final LoginWindow window, final boolean skipUpdates) {
        window.skipUpdates = skipUpdates;
        return skipUpdates;
    }

    static JLabel getCapsLockWarningLabel(final LoginWindow window) {
        return window.capsLockWarningLabel;
    }

    static Logger getLogger() {
        return LOG;
    }

    /**
     * The only shown entry to completeLogin from outside this class.
     */
    static void callCompleteLogin(final LoginWindow window, final LoginConfig fields) {
        window.completeLogin(fields);
    }

}
