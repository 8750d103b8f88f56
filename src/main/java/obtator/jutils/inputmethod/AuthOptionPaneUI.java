/*
 * Customizes a JOptionPane for an authentication code prompt. getMessage swaps the base class's
 * default text field for one built by createInputComponent, passes it through wrapComponent and
 * withDescription, and appends a row holding an input-method warning label; subclasses change the
 * field or its wrapping by overriding those methods. createMessageArea and createButtonArea use
 * the LoginAuthenticationScreen.background color and add action, read-only and notice panels
 * chosen from the ImageDialogBuilder flags. The hint link and the listener given to the action
 * panel both set the option pane's value to 2099.
 */
package obtator.jutils.inputmethod;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicOptionPaneUI;

import obtator.jauthentication.ImageDialogBuilder;
import obtator.jauthentication.SwingUtils;
import obtator.jclient.ClientFlags;
import obtator.jclient.LoginDialog;
import obtator.jclient.LoginUser;
import obtator.jclient.readonly.ReadOnlyChecker;
import obtator.jsetting.IniFile;
import obtator.jtscomponents.html.HtmlTextPanes;
import obtator.jtscomponents.plaf.ModernUIDefaults;
import obtator.jutils.StringUtils;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.UiComponents;
import obtator.trader.common.document.LauncherTextField;
import obtator.trader.common.tag.CompetitionTags;

public class AuthOptionPaneUI extends BasicOptionPaneUI {
    /**
     * Default column value passed to the input field; subclasses can supply another through
     * getMessageWidth.
     */
    private static final int MESSAGE_WIDTH = 20;
    /**
     * Flags and limits that decide which hint, notice and action panels are built; subclasses read
     * it directly.
     */
    protected final ImageDialogBuilder authConfig;
    /**
     * A single listener instance, created with the UI, that createButtonArea hands to the action
     * panel.
     */
    private final ActionListener actionListener = this::onSubmit;

    protected int getMessageWidth() {
        return MESSAGE_WIDTH;
    }

    /**
     * Follows the SMS code flag; subclasses use it to decide whether to add the change-device
     * hint.
     */
    protected boolean isDeliverySelectable() {
        return authConfig.isShowSmsCode();
    }

    public AuthOptionPaneUI(ImageDialogBuilder authConfig) {
        this.authConfig = authConfig;
    }

    // Replaces the default text input with the custom field and appends the input method warning row.
    @Override
    protected Object getMessage() {
        // The rewrite runs only when the base message is an array and inputComponent is a text
        // field, which is the shape the base class builds for a text-input pane; any other message
        // is returned unchanged.
        Object msg = super.getMessage();
        if (msg instanceof Object[] && inputComponent instanceof JTextField) {
            // The copy is one slot longer so the warning row can go last, e.g. [prompt, field]
            // becomes [prompt, field, null] before the loop fills both slots.
            Object[] separator = Arrays.copyOf((Object[])(Object[])msg, ((Object[])(Object[])msg).length + 1);
            LauncherTextField username = this.createInputComponent();
            InputMethodSupport.monitor.attach(username);
            // Finds the slot holding the base field by identity; if none matches, the loop ends
            // without assigning msg and the grown copy is dropped.
            for (int index = 0; index < separator.length; index++) {
                if (separator[index] != inputComponent) {
                    continue;
                }
                // From here on, base-class code that uses inputComponent works with the custom
                // field instead of the replaced one.
                inputComponent = username;
                inputComponent.putClientProperty("IgnoreDeepBg", true);
                separator[index] = this.wrapComponent(username);
                // The label is tied to the new field, so it is built only after inputComponent has
                // been reassigned.
                JLabel warningLabel = IndicatorFactory.createWarningLabel((JTextField)inputComponent, false);
                JPanel panel = new JPanel();
                // Horizontal row: the 10-pixel vertical strut gives the row a minimum height, then
                // the label, then glue that keeps the label at the left.
                panel.setLayout(new BoxLayout(panel, 0));
                panel.add(Box.createVerticalStrut(10));
                panel.add(warningLabel);
                panel.add(Box.createHorizontalGlue());
                panel.setBorder(null);
                // The row fills the extra last slot of the copy.
                separator[separator.length - 1] = panel;
                msg = separator;
                break;
            }
        }
        return msg;
    }

    protected LauncherTextField createInputComponent() {
        // getMessageWidth() is passed as the second argument, so subclasses can resize the field
        // by overriding that method.
        LauncherTextField inputComponent = LauncherTextField.createIntFieldWithColumns(100, this.getMessageWidth(), false);
        inputComponent.putClientProperty("IgnoreDeepBg", true);
        return inputComponent;
    }

    protected JComponent wrapComponent(JComponent inputComponent)  {
        return this.withDescription(inputComponent);
    }

    protected JComponent withDescription(JComponent inputComponent) {
        // Without the SMS code flag the field is used bare; otherwise the change-device hint goes
        // South, below the field placed North.
        if (!this.authConfig.isShowSmsCode()) {
            return inputComponent;
        } else {
            JPanel wrapper = new JPanel(new BorderLayout(10, 5));
            JTextPane guidePane = this.createHintPane();
            JComponent inputPanel;
            JComponent hintComponent;
            // Closable dialogs center each part in its own FlowLayout panel; others put the field
            // and hint straight into the BorderLayout, where they stretch to its width.
            if (this.authConfig.isClosable()) {
                hintComponent = new JPanel(new FlowLayout(1, 0, 0));
                hintComponent.add(guidePane);
                inputPanel = new JPanel(new FlowLayout(1, 0, 0));
                inputPanel.add(inputComponent);
            } else {
                inputPanel = inputComponent;
                hintComponent = guidePane;
            }
            wrapper.add(hintComponent, "South");
            wrapper.add(inputPanel, "North");
            return wrapper;
        }
    }

    @Override
    protected Container createMessageArea() {
        Container messagePane = super.createMessageArea();
        UiComponents.setDeepBackground(messagePane, UIManager.getColor("LoginAuthenticationScreen.background"));
        // With ClientFlags enabled the colored message area is also wrapped by
        // ComponentFactory.wrap.
        return !ClientFlags.isEnabled() ? messagePane : ComponentFactory.wrap(messagePane, 0, 20, 1, false);
    }

    protected JTextPane createHintPane() {
        JTextPane guidePane = HtmlTextPanes.getInstance().createPlainPane(HtmlTextPanes.toLinkHtml(StringUtils.format(CompetitionTags.CHANGE_DEVICE.getText())), this::onLinkAction);
        ModernUIDefaults.applyLinkStyle(guidePane);
        return guidePane;
    }

    @Override
    protected Container createButtonArea() {
        // The base buttons become the first row of a vertical box (axis 1), with the extra panels
        // stacked under them.
        JPanel base = (JPanel)super.createButtonArea();
        base.setBorder(null);
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel, 1));
        topPanel.add(base);
        // Compact dialogs add the second-factor hint and update and save the login user through
        // IniFile; otherwise a header flag adds only a small gap.
        boolean useSwipe = this.authConfig.isCompact();
        if (useSwipe) {
            ReadOnlyChecker.addSecondFactorHint(topPanel);
            LoginUser user = StringUtils.getContext().getLoginUser();
            user.update();
            IniFile.save(user);
        } else {
            useSwipe = this.authConfig.isShowHeader();
            if (useSwipe) {
                topPanel.add(UiComponents.createSmallGap());
            }
        }
        // useSwipe is reused here, so shrunk is true when the active window is not a LoginDialog.
        useSwipe = SwingUtils.getActiveWindow() instanceof LoginDialog;

        boolean shrunk = !useSwipe;
        SwingUtils.installActionPanel(topPanel, this.authConfig, this.actionListener, BorderFactory.createEmptyBorder(15, 10, 5, 10), shrunk);

        // addReadOnlyPanel's result picks the panel used from here on: true keeps the whole
        // stacked topPanel, false keeps only the base button row.
        JPanel readOnly = ReadOnlyChecker.addReadOnlyPanel(this.authConfig, topPanel, SwingUtils.getActiveWindow(), new ReadOnlyActionHandler(this), BorderFactory.createEmptyBorder(15, 10, 5, 10)) ? topPanel : base;
        base.setOpaque(false);
        readOnly.setBackground(UIManager.getColor("LoginAuthenticationScreen.background"));
        // Cancelable dialogs get a link to request a new security code under the other rows.
        if (this.authConfig.isAllowCancel()) {
            this.addNoticePanel(readOnly);
        }

        // With ClientFlags enabled the button area sits at the South edge of a transparent
        // BorderLayout panel.
        if (ClientFlags.isEnabled()) {
            JPanel panel = new JPanel(new BorderLayout());
            panel.setOpaque(false);
            panel.setBackground(UIManager.getColor("LoginAuthenticationScreen.background"));
            panel.add(readOnly, "South");
            return panel;
        } else {
            return readOnly;
        }
    }

    @Override
    public void update(Graphics g, JComponent c) {
        // Before painting, the pane takes the background of its second child, so that color fills
        // the pane; a pane with fewer children keeps its own.
        if (c.getComponentCount() > 1) {
            c.setBackground(c.getComponent(1).getBackground());
        }

        super.update(g, c);
    }

    private void addNoticePanel(Container panel) {
        // The notice text gets link styling and is transparent, so the area background shows
        // through.
        JTextPane noticePane = HtmlTextPanes.getInstance().createPlainPane(CompetitionTags.REQUEST_NEW_SECURITY_CODE.getText(), new NoticeLinkHandler(this));
        ModernUIDefaults.applyLinkStyle(noticePane);
        noticePane.setOpaque(false);
        ReadOnlyChecker.applyFontAndRefresh(noticePane, noticePane.getFont());
        JPanel messagePanel = new JPanel();
        messagePanel.setOpaque(false);
        messagePanel.add(noticePane);
        panel.add(messagePanel);
    }

    private void onLinkAction(ActionEvent event) {
        // The hint link and the submit action set the same value, 2099, so the value alone does
        // not tell them apart.
        optionPane.setValue(2099);
    }

    private void onSubmit(ActionEvent event) {
        optionPane.setValue(2099);
    }

    /**
     * Static accessors let same-package classes read the protected optionPane of a given UI; both
     * return the same field.
     */
    static JOptionPane getOptionPane(AuthOptionPaneUI ui) {
        return ui.optionPane;
    }

    static JOptionPane optionPaneOf(AuthOptionPaneUI ui) {
        return ui.optionPane;
    }
}
