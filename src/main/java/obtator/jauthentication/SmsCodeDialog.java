/*
 * Asks for a security code, with an instruction that names the value from getDestination. create
 * picks the Dialog or Frame constructor, and initialize builds the content, makes the OK button
 * the root pane default, installs the content and queues focusAndSetDefault. onOk stores the
 * cleaned field text in resultText with accepted set. onCancel sets accepted and resendRequested,
 * clears codeEntered and disposes, and the help link and the requestNewCode entry point both lead
 * there. The corner button from createButtonPanel instead calls onClose.
 */
package obtator.jauthentication;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import obtator.AppContext;
import obtator.ji18n.Localizer;
import obtator.jclient.BaseLoginWindow;
import obtator.jclient.LoginDialog;
import obtator.jclient.ModernLoginUIConstants;
import obtator.jclient.readonly.ReadOnlyChecker;
import obtator.jtscomponents.html.HtmlTextPanes;
import obtator.jtscomponents.plaf.ModernUIDefaults;
import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;
import obtator.trader.action.TraderAction;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.PanelFactory;
import obtator.trader.common.document.LauncherTextField;
import obtator.trader.common.r.ImageCatalog;
import obtator.trader.common.tag.CompetitionTags;
import obtator.trader.common.url.MiscUrls;

public class SmsCodeDialog extends AuthDialogBase {

    /**
     * Base logo size before scaling. For example, a scale of 1.5 gives (int)(140 * 1.5) = 210
     * pixels.
     */
    private static final int logoSize = 140;
    private JPanel contentPanel;
    private JButton okButton;
    protected final JTextField codeField = LauncherTextField.createIntFieldWithText(10, 10, false, CompetitionTags.SMS_CODE_TITLE.text());
    protected final TraderAction okAction = new ContinueAction(this, Localizer.translate("OK"));
    /**
     * This CancelAction is given this dialog and labelled to request a new security code.
     */
    protected final TraderAction requestNewCodeAction = new CancelAction(this, Localizer.translate("Request_new_Security_Code"));

    @Override
    protected MiscUrls getUrlType() {
        return MiscUrls.loginHelp;
    }

    @Override
    protected boolean requiresInput() {
        return true;
    }

    public static SmsCodeDialog create(final Window parent, final ImageDialogBuilder handler) {
        return parent instanceof Dialog ? new SmsCodeDialog((Dialog) parent, handler) : new SmsCodeDialog((Frame) parent, handler);
    }

    private SmsCodeDialog(final Dialog parent, final ImageDialogBuilder handler) {
        super(parent, handler.withAccount(CompetitionTags.SMS_CODE_TITLE));
        this.initialize();
    }

    private SmsCodeDialog(final Frame parent, final ImageDialogBuilder handler) {
        super(parent, handler.withAccount(CompetitionTags.SMS_CODE_TITLE));
        this.initialize();
    }

    private void initialize() {
        final JPanel rootPanel = this.getContentArea();
        // buildContent runs right after and sets the columns to 15, so that later value is the one
        // that stays.
        this.codeField.setColumns(this.settings.getRetryLimit());
        this.contentPanel = this.buildContent();
        rootPanel.add(this.contentPanel);
        // okButton is only assigned inside buildContent, so this call must follow it.
        this.getRootPane().setDefaultButton(this.okButton);
        this.installContent(rootPanel);
        // Queued so that focus and the default button are applied again after the current
        // event-thread work finishes.
        SwingUtilities.invokeLater(this::focusAndSetDefault);
    }

    private void onOk() {
        final boolean f = Flags.isOn();
        // The text passes through AppLog.clean before the blank check, and a blank result returns
        // with the dialog still open.
        final String code = AppLog.clean(this.codeField.getText());
        if (f) {
            if (!StringUtils.hasText(code)) {
                return;
            }
            this.accepted = true;
            this.resultText = code;
        }
        dispose();
    }

    private void onCancel() {
        // accepted is true here even though no code was entered, so callers tell this case apart
        // through resendRequested and codeEntered.
        this.accepted = true;
        this.resendRequested = true;
        this.codeEntered = false;
        dispose();
    }

    /**
     * Places the corner button on the east edge; the button runs onRequestNewCode, which calls
     * onClose.
     */
    protected JPanel createButtonPanel() {
        final JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.setOpaque(false);
        buttonPanel.add(createCornerButton(this::onRequestNewCode), "East");
        return buttonPanel;
    }

    private JPanel buildContent() {
        // One derived font, from the getFontSpec UI font at the display font size, is shared by
        // the code field, the OK button and the instruction pane.
        final Font labelFont = BaseLoginWindow.getInstance().deriveFont2(UIManager.getFont(this.getFontSpec()), AppContext.getDisplayFontSize());
        final JPanel content = new JPanel();
        // Axis 1 is BoxLayout.Y_AXIS, so the corner button panel sits above the main pane.
        content.setLayout(new BoxLayout(content, 1));
        content.setBackground(UIManager.getColor("LoginAuthenticationScreen.background"));
        final JPanel pane = new JPanel(new BorderLayout());
        pane.setOpaque(false);
        // FlowLayout(1) is FlowLayout.CENTER. FlowLayout ignores the West, Center and East strings
        // passed below, so the order gap, field, button decides the layout.
        final JPanel codeRow = new JPanel(new FlowLayout(1));
        codeRow.setOpaque(false);
        this.codeField.setEnabled(true);
        this.codeField.setFont(labelFont);
        this.codeField.setBackground(Color.white);
        this.codeField.setForeground(Color.black);
        this.codeField.setCaretColor(Color.black);
        this.codeField.setColumns(15);
        // Keeps the preferred width and sets the height to two font lines. For example, a 16-pixel
        // line height gives a 32-pixel field.
        this.codeField.setPreferredSize(new Dimension(this.codeField.getPreferredSize().width, this.getFontMetrics(labelFont).getHeight() * 2));
        ComponentFactory.putClientFlag(this.codeField, "JTS_COMPONENT_FONT_PROTECTED", true);
        codeRow.add(PanelFactory.createGap(), "West");
        codeRow.add(this.codeField, "Center");
        this.okButton = createButton(this.okAction, labelFont);
        codeRow.add(this.okButton, "East");
        final JPanel codeRowWrapper = new JPanel(new BorderLayout());
        codeRowWrapper.add(codeRow, "Center");
        codeRowWrapper.setOpaque(false);
        final JPanel inner = new JPanel();
        inner.setOpaque(false);
        // An alignment of 0.5 centres each child across the vertical BoxLayout.
        inner.setAlignmentX(0.5f);
        inner.setLayout(new BoxLayout(inner, 1));
        final JLabel logoLabel = new JLabel(ImageCatalog.scaledLogo((int) (logoSize * LoginDialog.scale.getScale())));
        logoLabel.setAlignmentX(0.5f);
        inner.add(logoLabel);
        inner.add(ModernLoginUIConstants.vertical(1));
        inner.add(codeRowWrapper);
        // Each "%s" token in the instruction text is replaced with the destination value.
        final String instruction = StringUtils.replaceToken(CompetitionTags.SMS_CODE_INSTRUCTION.text(), "%s", this.getDestination());
        final JTextPane instructionPane = ComponentFactory.createStyledPane(instruction, labelFont, UIManager.getColor("LoginAuthenticationSMSInstruction.foreground"));
        inner.add(ComponentFactory.surround(instructionPane));
        inner.add(ModernLoginUIConstants.vertical(ModernLoginUIConstants.Size.M));
        inner.add(this.createHelpPanel());
        inner.add(ModernLoginUIConstants.vertical(ModernLoginUIConstants.Size.M));
        pane.add(inner);
        content.add(this.createButtonPanel());
        content.add(pane);
        return content;
    }

    private JPanel createHelpPanel() {
        // A click on the link runs onHelpLinkClicked, which leads to onCancel.
        final JTextPane link = HtmlTextPanes.getInstance().createPlainPane(CompetitionTags.SMS_HELP_LINK.text(), this::onHelpLinkClicked);
        ModernUIDefaults.applyLinkStyle(link);
        link.setOpaque(false);
        ReadOnlyChecker.applyFont(link, link.getFont());
        final JPanel helpRow = new JPanel();
        helpRow.setOpaque(false);
        helpRow.add(link);
        return helpRow;
    }

    private void onHelpLinkClicked(final ActionEvent ignored) {
        this.onCancel();
    }

    private void onRequestNewCode(final ActionEvent ignored) {
        this.onClose();
    }

    private void focusAndSetDefault() {
        this.codeField.requestFocus();
        final boolean f = Flags.isOn();
        JRootPane rootPane = SwingUtilities.getRootPane(this.okButton);
        // With the flag on, the default button is set only when a root pane is found for okButton.
        if (!f || rootPane != null) {
            rootPane.setDefaultButton(this.okButton);
        }
    }

    // Entry points for the action classes of this dialog.
    static void submit(final SmsCodeDialog dialog) {
        dialog.onOk();
    }

    static void requestNewCode(final SmsCodeDialog dialog) {
        // Leads to onCancel, so the dialog closes with resendRequested set rather than with a
        // code.
        dialog.onCancel();
    }
}
