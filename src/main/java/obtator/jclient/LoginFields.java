/*
 * Holds the login form's Swing controls and sets their enabled state, labels and watermarks from
 * the current text, the remember flag and the saved login history. Most decisions read
 * BaseLoginWindow.getFlowToken() first and take a different branch when it is null, so many
 * methods have two behaviours. Username edits reach updateFieldStates through FieldUpdateListener,
 * typing in a LauncherTextField schedules the saved-logins popup, and picking an entry there runs
 * applySavedLogin. The constructor runs neither addListeners, which wires the field listeners, nor
 * refreshLabels, which fills the captions and demo types.
 */
package obtator.jclient;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;

import obtator.autorestart.AutoRestartDescriptor;
import obtator.autorestart.AutoRestartFiles;
import obtator.ji18n.Localizer;
import obtator.jclient.login.LoginConfig;
import obtator.jclient.login.LoginHistory;
import obtator.jclient.login.SettingsLocator;
import obtator.jsetting.AppSettings;
import obtator.jsetting.IniFile;
import obtator.jtscomponents.ItemSelectionListener;
import obtator.jtscomponents.SelectableItem;
import obtator.jtscomponents.SelectionPopup;
import obtator.jutils.StringUtils;
import obtator.jutils.inputmethod.InputMethodSupport;
import obtator.trader.common.document.CharFilterDocument;
import obtator.trader.common.document.LauncherTextField;
import obtator.trader.common.document.WatermarkPasswordField;
import obtator.trader.common.resources.Icons;
import obtator.trader.common.url.DemoUser;
import obtator.trader.common.url.MiscUrls;
import trader.common.Refreshable;

public class LoginFields {
    private final LoginWindow owner;
    private final JLabel userNameLabel;
    private final JLabel passwordLabel;
    private final JLabel tradingModeLabel;
    private final JComboBox<BaseLoginWindow.TradingMode> tradingModeCombo;
    private final JTextField userNameField;
    private final JPasswordField passwordField;
    private final JLabel demoTypeLabel;
    private final JComboBox<DemoUser> demoTypeCombo;
    /**
     * Holds the last non-blank password saved by cacheValidPassword; restoreCachedPassword writes
     * it back, or null if nothing was saved.
     */
    private String cachedPassword;
    /**
     * Holds the typed username that restoreSelectedLogin stashes before it shows a saved login,
     * and puts back later when the remember flag is off.
     */
    private String cachedUsername;
    /**
     * Remember flag, also returned by isRememberSelected. With a flow token it switches the
     * username caption to e-mail, disables the password field and allows the saved-logins popup.
     */
    private boolean credentialsLocked;
    /**
     * With a flow token and e-mail login, true keeps the password field disabled in
     * updateFieldStates.
     */
    private boolean passwordChanged;
    private final LoginHistory savedLogins;
    /**
     * Receives each chosen saved login before applySavedLogin updates the required marker, and is
     * also handed to SelectionPopup.
     */
    private final ItemSelectionListener savedLoginsHost;
    private final ItemSelectionListener selectionHandler;
    /**
     * Installed as the LauncherTextField updater when a flow token is present, so input in the
     * username opens the saved-logins popup.
     */
    private final Refreshable inputMethodCallback;
    /**
     * Set while the user has asked for the demo instead of a login.
     */
    private boolean demoRequested;
    /**
     * setButtonPanel empties this panel before adding, so repeated calls replace the component
     * rather than stack them; rightPanel works the same way for the cancel button.
     */
    private final JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private final JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    public JLabel getUserNameLabel()
    {
        return userNameLabel;
    }

    public JLabel getPasswordLabel()
    {
        return passwordLabel;
    }

    protected JLabel getDemoTypeLabel()
    {
        return demoTypeLabel;
    }

    protected JComboBox<DemoUser> getDemoTypeCombo()
    {
        return demoTypeCombo;
    }

    public JLabel getTradingModeLabel()
    {
        return tradingModeLabel;
    }

    public JComboBox<BaseLoginWindow.TradingMode> getTradingModeCombo()
    {
        return tradingModeCombo;
    }

    public JTextField getUserNameField()
    {
        return userNameField;
    }

    public JPasswordField getPasswordField()
    {
        return passwordField;
    }

    public boolean isDemoRequested()
    {
        return demoRequested;
    }

    /**
     * Runs updateFieldStates right after the change, as setCredentialsLocked does.
     */
    public void setDemoRequested(boolean b)
    {
        demoRequested = b;
        updateFieldStates();
    }

    /**
     * The form is in demo mode: the user asked for the demo and types the e-mail for it.
     */
    public boolean isDemo()
    {
        return demoRequested;
    }

    /**
     * A demo type is offered and chosen.
     */
    public boolean hasDemoAccount()
    {
        return isDemoTypeValid();
    }

    /**
     * The row part left of the buttons: the window's message panel.
     */
    public JPanel getLeftPanel()
    {
        return leftPanel;
    }

    /**
     * The row part with the cancel button.
     */
    public JPanel getRightPanel()
    {
        return rightPanel;
    }

    public void setButtonPanel(JComponent buttonPanel)
    {
        leftPanel.removeAll();
        leftPanel.add(buttonPanel);
    }

    public void setCancelButton(JButton cancelButton)
    {
        rightPanel.removeAll();
        rightPanel.add(cancelButton);
    }

    public void setCredentialsLocked(boolean b)
    {
        credentialsLocked = b;
        updateFieldStates();
    }

    /**
     * The text is trimmed, so leading or trailing spaces never count as password characters.
     */
    public String getPasswordText()
    {
        return new String(passwordField.getPassword()).trim();
    }

    /**
     * With a flow token, returns false unless the document is a CharFilterDocument, and otherwise
     * that document's isIdle(). Without a token, it returns only whether the document is a
     * CharFilterDocument.
     */
    public boolean isPasswordFieldValid()
    {
        String str = BaseLoginWindow.getFlowToken();
        boolean booleanValue = passwordField.getDocument() instanceof CharFilterDocument;
        if (str != null)
        {
            if (!booleanValue)
            {
                return false;
            }
            booleanValue = ((CharFilterDocument) passwordField.getDocument()).isIdle();
        }
        if (str == null)
        {
            return booleanValue;
        }
        return (booleanValue ? 1 : 0) != 0;
    }

    public void setPasswordChanged(boolean b)
    {
        passwordChanged = b;
    }

    public boolean isRememberSelected()
    {
        return credentialsLocked;
    }

    /**
     * Every collaborator is null. With a flow token, updateFieldStates then skips the
     * migrate-settings part because owner is null.
     */
    public LoginFields()
    {
        this(null, null, null, null);
    }

    public LoginFields(LoginWindow loginWindow, LoginHistory loginHistory, ItemSelectionListener loginsHost,
            ItemSelectionListener selectionListener)
    {
        String token = BaseLoginWindow.getFlowToken();
        userNameLabel = new JLabel();
        passwordLabel = new JLabel();
        tradingModeLabel = new JLabel();
        tradingModeCombo = new JComboBox<>();
        userNameField = InputMethodSupport.install(LauncherTextField.createIntFieldWithText(100, 15, false, Localizer.get("User_Name")));
        passwordField = (JPasswordField) InputMethodSupport.install(new WatermarkPasswordField(100, 15, false, Localizer.get("Password")));
        demoTypeLabel = new JLabel();
        demoTypeCombo = new JComboBox<>();
        credentialsLocked = false;
        passwordChanged = false;
        // Both lambdas capture this, so the callbacks act on this form's fields; selectionHandler
        // also keeps the listener passed in.
        inputMethodCallback = this::onFieldInput;
        owner = loginWindow;
        savedLogins = loginHistory;
        savedLoginsHost = loginsHost;
        selectionHandler = item -> applySavedLogin(selectionListener, item);

        // Without a flow token, the input-method workaround applies exactly when the username
        // field is a LauncherTextField. With a token, StringUtils.needsInputMethodWorkaround()
        // decides, after the updater has been installed.
        boolean needsWorkaround = userNameField instanceof LauncherTextField;
        if (token != null)
        {
            if (needsWorkaround)
            {
                ((LauncherTextField) userNameField).setUpdater(inputMethodCallback);
            }
            needsWorkaround = StringUtils.needsInputMethodWorkaround();
        }

        if (needsWorkaround)
        {
            BaseLoginWindow.getLog().debug("TWSRETAIL-15931 workaround");
            passwordField.enableInputMethods(true);
        }
        demoTypeCombo.setRenderer(new LoginComboRenderer(null));
    }

    /**
     * The popup is deferred through StringUtils.runLater rather than opened inside the current
     * call; onModeSwitch defers restoreSelectedLogin the same way.
     */
    public void scheduleSavedLoginsDialog()
    {
        StringUtils.runLater(this::showSavedLoginsDialog);
    }

    public void onModeSwitch()
    {
        StringUtils.runLater(this::restoreSelectedLogin);
    }

    /**
     * With a flow token, e-mail login must be enabled and the raw username text must be an e-mail
     * address. Without a token, only the e-mail login switch counts.
     */
    public boolean isUsernameAcceptable()
    {
        String token = BaseLoginWindow.getFlowToken();
        String str = userNameField.getText();
        boolean booleanValue = BaseLoginWindow.isEmailLoginEnabled();
        if (token != null)
        {
            if (!booleanValue)
            {
                return false;
            }
            booleanValue = LoginConfig.isEmailAddress(str);
        }
        if (token == null)
        {
            return booleanValue;
        }
        return (booleanValue ? 1 : 0) != 0;
    }

    /**
     * An index of -1, for example from an empty model, means nothing is chosen and gives null.
     */
    public DemoUser getSelectedDemoType()
    {
        int selectedIndex = getDemoTypeCombo().getSelectedIndex();
        return (selectedIndex < 0) ? null : getDemoTypeCombo().getItemAt(selectedIndex);
    }

    /**
     * With a flow token, additional demo users must also exist. Both branches need an acceptable
     * username and a selected demo type.
     */
    public boolean isDemoTypeValid()
    {
        String str = BaseLoginWindow.getFlowToken();
        boolean booleanValue = isUsernameAcceptable();
        if (str != null)
        {
            if (!booleanValue)
            {
                return false;
            }
            booleanValue = MiscUrls.hasAdditionalDemoUsers();
        }
        return booleanValue && getSelectedDemoType() != null;
    }

    /**
     * With a flow token and e-mail login, an e-mail username is enough. Otherwise the remember
     * flag makes the result false, and without it a non-empty password makes it true; e.g. "bob"
     * with the flag off and password "x" gives true. Without e-mail login only the password is
     * checked. Without a token, the result is just the e-mail login switch.
     */
    public boolean hasCredentialsEntered()
    {
        String token = BaseLoginWindow.getFlowToken();
        String trim = userNameField.getText();
        boolean booleanValue = LoginConfig.isEmailAddress(trim);
        boolean bT = BaseLoginWindow.isEmailLoginEnabled();

        if (token != null)
        {
            if (bT)
            {
                bT = booleanValue;
                if (token == null)
                {
                    return bT;
                }
                if (booleanValue)
                {
                    return booleanValue;
                }

                bT = credentialsLocked;
                if (token != null)
                {
                    if (bT)
                    {
                        return booleanValue;
                    }
                    bT = StringUtils.isEmpty(passwordField.getPassword());
                }
            }
            else
            {
                bT = StringUtils.isEmpty(passwordField.getPassword());
            }
        }

        if (token != null)
        {
            bT = !bT;
        }
        return bT;
    }

    /**
     * The text is trimmed only when a flow token is present; otherwise the raw text comes back,
     * spaces included.
     */
    public String getTrimmedUsername()
    {
        String token = BaseLoginWindow.getFlowToken();
        String text = userNameField.getText();
        String trim = text;
        if (token != null)
        {
            trim = (text != null) ? text.trim() : null;
        }
        return trim;
    }

    /**
     * Enter in the username goes through UsernameActionListener, while Enter in the password goes
     * straight to the given listener. Username edits rerun updateFieldStates.
     */
    public void addListeners(ActionListener actionListener)
    {
        userNameLabel.setHorizontalAlignment(4);
        passwordLabel.setHorizontalAlignment(4);
        tradingModeLabel.setHorizontalAlignment(4);
        userNameField.addActionListener(new UsernameActionListener(this, actionListener));
        passwordField.addActionListener(actionListener);
        userNameField.getDocument().addDocumentListener(new FieldUpdateListener(this));
    }

    /**
     * Picks the mode for runWithMode. When auto-restart is supported, its descriptor gives "p" for
     * paper mode and "l" otherwise. With a flow token, a missing descriptor falls back to the
     * default IniFile trading mode and the result is normalized. Without a token, the raw value is
     * passed, which is null when restart is unsupported.
     */
    public void runWithSettings(Runnable runnable)
    {
        String autoRestartMode = BaseLoginWindow.getFlowToken();
        String str = null;

        if (AutoRestartFiles.isRestartSupported())
        {
            AutoRestartDescriptor autoRestartDescriptor = AppSettings.getInstance().getAutoRestart();
            if (autoRestartMode != null)
            {
                AutoRestartDescriptor str2 = autoRestartDescriptor;
                if (str2 != null)
                {
                    str = (str2.isPaperMode()) ? "p" : "l";
                }
            }
            else
            {
                str = (autoRestartDescriptor.isPaperMode()) ? "p" : "l";
            }
        }

        String finalAutoRestartMode = str;
        if (autoRestartMode != null)
        {
            if (finalAutoRestartMode == null)
            {
                str = IniFile.getTradingMode(IniFile.getDefault());
            }
            finalAutoRestartMode = BaseLoginWindow.normalizeMode(str);
        }
        BaseLoginWindow.runWithMode(finalAutoRestartMode, runnable);
    }

    public void onLayoutComponent(JComponent contentPane)
    {
    }

    /**
     * Recomputes enablement and captions from the current text and flags. The flag setters and
     * FieldUpdateListener call it.
     */
    public void updateFieldStates()
    {
        String token = BaseLoginWindow.getFlowToken();

        migrateSettings:
        {
            // With a flow token and no owner window, the migrate-settings controls are left
            // untouched.
            if (token != null)
            {
                if (owner == null)
                {
                    break migrateSettings;
                }
            }

            boolean settingsExist = SettingsLocator.hasSettings(getTrimmedUsername());
            JCheckBox migrateSettingsCheckBox = owner.getMigrateSettingsCheckBox();
            // With a flow token, migration is offered only when no settings exist yet for the
            // trimmed username; without a token, only when they do.
            boolean enableMigration = settingsExist;
            if (token != null)
            {
                enableMigration = !enableMigration;
            }
            migrateSettingsCheckBox.setEnabled(enableMigration);

            if (token != null)
            {
                // Existing settings get the warning icon and the settings-exist tooltip; otherwise
                // the label gets the plain tip with the info icon.
                if (settingsExist)
                {
                    owner.getMigrateSettingsLabel().setToolTipText(Localizer.get("Migrate_settings_tip_settings_exist"));
                    owner.getMigrateSettingsLabel().setIcon(Icons.getWarningIcon());
                    if (token == null)
                    {
                        owner.getMigrateSettingsLabel().setToolTipText(Localizer.get("Migrate_settings_tip"));
                        owner.getMigrateSettingsLabel().setIcon((Icon) UIManager.get("ModerninfoIcon"));
                    }
                }
                else
                {
                    owner.getMigrateSettingsLabel().setToolTipText(Localizer.get("Migrate_settings_tip"));
                    owner.getMigrateSettingsLabel().setIcon((Icon) UIManager.get("ModerninfoIcon"));
                }
            }
            else
            {
                owner.getMigrateSettingsLabel().setIcon((Icon) UIManager.get("ModerninfoIcon"));
            }
        }

        boolean condition = BaseLoginWindow.isEmailLoginEnabled();

        if (token != null)
        {
            if (condition)
            {
                // The username is marked required only when the remember flag is on and at least
                // one saved login exists; e.g. the flag on with 0 entries gives not required.
                JTextField field = userNameField;
                if (token != null)
                {
                    if (field instanceof LauncherTextField)
                    {
                        LauncherTextField launcherField = (LauncherTextField) userNameField;
                        int required = credentialsLocked ? 1 : 0;
                        requiredCheck:
                        {
                            if (token != null)
                            {
                                if (required == 0)
                                {
                                    break requiredCheck;
                                }
                                required = savedLogins.count();
                            }
                            if (token != null)
                            {
                                required = (required > 0) ? 1 : 0;
                            }
                        }
                        launcherField.setRequired(required != 0);
                    }
                    field = userNameField;
                }

                String text = field.getText();
                // The password stays enabled only when it was not changed, the remember flag is
                // off and the text is not an e-mail address; any one of these disables it.
                boolean enablePassword = passwordChanged;
                passwordCheck:
                {
                    if (token != null)
                    {
                        if (enablePassword)
                        {
                            enablePassword = false;
                            break passwordCheck;
                        }
                        enablePassword = credentialsLocked;
                    }
                    if (token != null)
                    {
                        if (enablePassword)
                        {
                            enablePassword = false;
                            break passwordCheck;
                        }
                        enablePassword = LoginConfig.isEmailAddress(text);
                    }
                    if (token != null)
                    {
                        enablePassword = !enablePassword;
                    }
                }
                passwordField.setEnabled(enablePassword);

                // The caption is the localized Email text for an e-mail address or when
                // remembering, and User_Name otherwise. It is used as both the watermark and the
                // label.
                String caption = text;
                if (token != null)
                {
                    caption = (!LoginConfig.isEmailAddress(caption) && !credentialsLocked)
                            ? Localizer.get("User_Name") : Localizer.get("Email");
                }
                if (token != null)
                {
                    if ((userNameField instanceof LauncherTextField))
                    {
                        ((LauncherTextField) userNameField).setWatermark(caption);
                    }
                }
                userNameLabel.setText(caption);
                if (token != null)
                {
                    // E-mail login returns here, so the demo-login clearing below never runs for
                    // it.
                    return;
                }
            }
            condition = getPasswordField().isEnabled();
        }

        // With a flow token and no e-mail login, a disabled password field takes the username
        // field's enabled state; a demo-login username then clears and disables it.
        if (token != null)
        {
            if (!condition)
            {
                getPasswordField().setEnabled(getUserNameField().isEnabled());
            }
            if (token == null)
            {
                passwordField.setEnabled(false);
                return;
            }
            condition = LoginConfig.isDemoLogin(getUserNameField().getText());
        }
        // Without a flow token, condition still holds the e-mail login switch, so that switch
        // alone clears and disables the password.
        if (!condition)
        {
            return;
        }
        passwordField.setText("");
        passwordField.setEnabled(false);
    }

    /**
     * With a flow token, sets the username, password and trading-mode captions. The demo type
     * label is set in both branches.
     */
    public void refreshLabels()
    {
        String str = BaseLoginWindow.getFlowToken();
        String usernameLabelKey = getUsernameLabelKey(userNameField.getText());
        if (str != null)
        {
            if ((userNameField instanceof LauncherTextField))
            {
                ((LauncherTextField) userNameField).setWatermark(usernameLabelKey);
            }
            userNameLabel.setText(usernameLabelKey);
            passwordLabel.setText(Localizer.get("Password"));
            tradingModeLabel.setText(Localizer.get("Trading_Mode"));
        }
        getDemoTypeLabel().setText(Localizer.get("Demo_Type"));
        DemoUser[] additionalDemoUsers = MiscUrls.getAdditionalDemoUsers();
        // A non-empty list replaces the combo model; an empty array keeps the current choices.
        if ((str != null) && (additionalDemoUsers == null))
        {
            return;
        }
        else if (additionalDemoUsers.length > 0)
        {
            getDemoTypeCombo().setModel(new DefaultComboBoxModel<>(additionalDemoUsers));
        }
    }

    protected void applyForeground()
    {
        getDemoTypeLabel().setForeground(UIManager.getColor("ModernprimaryText.foreground"));
        getDemoTypeCombo().setForeground(UIManager.getColor("ModernprimaryText.foreground"));
    }

    /**
     * With a flow token, the argument only chooses between the Email and User_Name keys. Without a
     * token, the argument itself is looked up as the key.
     */
    protected String getUsernameLabelKey(String key)
    {
        String str = BaseLoginWindow.getFlowToken();
        String labelKey = key;
        if (str != null)
        {
            labelKey = ((LoginConfig.isEmailAddress(key)) || (credentialsLocked)) ? "Email" : "User_Name";
        }
        return Localizer.get(labelKey);
    }

    /**
     * Rebuilds the model with LIVE then PAPER and restores the old index, so position 0 stays LIVE
     * and 1 stays PAPER, and -1 keeps no selection.
     */
    public void reloadTradingModes()
    {
        int selectedIndex = tradingModeCombo.getSelectedIndex();
        tradingModeCombo.setModel(new DefaultComboBoxModel<>(new BaseLoginWindow.TradingMode[]{BaseLoginWindow.TradingMode.LIVE, BaseLoginWindow.TradingMode.PAPER}));
        tradingModeCombo.setSelectedIndex(selectedIndex);
    }

    /**
     * With a flow token, saves a non-blank password and then clears the field, so a blank field
     * never overwrites an earlier cached value. Without a token, nothing changes.
     */
    public void cacheValidPassword()
    {
        String str = BaseLoginWindow.getFlowToken();
        String passwordText = getPasswordText();
        if (str != null)
        {
            if (StringUtils.isNotBlank(passwordText))
            {
                cachedPassword = passwordText;
            }
            passwordField.setText(null);
        }
    }

    public void restoreCachedPassword()
    {
        passwordField.setText(cachedPassword);
    }

    /**
     * With a flow token and the remember flag, stashes the typed name and shows the last saved
     * login, or an empty string when there are none, fully selected. Otherwise a stashed name is
     * put back. Without a token, only the selection end moves to the end of the text.
     */
    private void restoreSelectedLogin()
    {
        String token = BaseLoginWindow.getFlowToken();

        if (token != null)
        {
            if (credentialsLocked)
            {
                cachedUsername = userNameField.getText();
                String s2;
                if (token != null)
                {
                    if (savedLogins.count() <= 0)
                    {
                        s2 = "";
                    } else
                    {
                        s2 = ((SelectableItem) savedLogins.getEntries().get(savedLogins.count() - 1)).getText();
                    }
                } else
                {
                    s2 = ((SelectableItem) savedLogins.getEntries().get(savedLogins.count() - 1)).getText();
                }

                userNameField.setText(s2);
                if (token != null)
                {
                    userNameField.setSelectionStart(0);
                    userNameField.setSelectionEnd(userNameField.getText().length());
                    return;
                }
            }
        }

        if (token != null)
        {
            if (cachedUsername != null)
            {
                userNameField.setText(cachedUsername);
            }
            userNameField.setSelectionStart(0);
        }
        userNameField.setSelectionEnd(userNameField.getText().length());
    }

    /**
     * Shows the popup only when the remember flag is on and, with a flow token, at least one saved
     * login exists.
     */
    private void showSavedLoginsDialog()
    {
        String token = BaseLoginWindow.getFlowToken();
        int size = credentialsLocked ? 1 : 0;
        if (token != null)
        {
            if (size == 0)
            {
                return;
            }
            size = savedLogins.count();
        }

        if (size > 0)
        {
            (new SelectionPopup(getUserNameField(), savedLogins.getEntries(), savedLoginsHost, selectionHandler)).show();
        }
    }

    /**
     * The host hears of the choice first. The required marker is then recomputed as in
     * updateFieldStates: with a flow token, the remember flag plus at least one entry; without a
     * token, the flag alone.
     */
    private void applySavedLogin(ItemSelectionListener savedHost, SelectableItem savedLogin)
    {
        String token = BaseLoginWindow.getFlowToken();
        savedHost.itemSelected(savedLogin);

        Object userNameField = (this.userNameField);
        if ((token != null
                && (!((userNameField instanceof LauncherTextField)))
        )) {
            return;
        }
        LauncherTextField lmt1 = (LauncherTextField) userNameField;

        boolean requires = (credentialsLocked);
        if (token != null)
        {
            if (credentialsLocked)
            {
                requires = (savedLogins.count() > 0);
            }
            else requires = false;
        }
        lmt1.setRequired((requires ? 1: 0) != 0);
        this.userNameField.repaint();
    }

    private void onFieldInput()
    {
        scheduleSavedLoginsDialog();
    }

    /**
     * Static access for UsernameActionListener, which checks whether the password field is enabled
     * before moving focus to it.
     */
    static JPasswordField getPasswordFieldOf(LoginFields loginFields)
    {
        return loginFields.passwordField;
    }
}
