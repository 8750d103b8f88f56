/*
 * A second-factor login dialog built on AuthDialogBase that stacks three panels, qrPanel,
 * resendPanel and smsPanel, in one content panel and shows one at a time. setupLayout builds them
 * and picks the first one from smsRequired and from whether a phone number was given. Links and
 * the back link then switch panels through showQrPanel, showResendPanel and showCodeEntry. In the
 * code-entry panel the user types into codeField and pinField, and onConfirm joins the two into
 * code before closing. onResend instead completes the base class's resultFuture at once, and
 * onCancel closes with submitted false.
 */
package obtator.jauthentication;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.AppContext;
import obtator.jclient.BaseLoginWindow;
import obtator.jclient.ModernLoginUIConstants;
import obtator.jclient.readonly.ReadOnlyChecker;
import obtator.jtscomponents.ButtonSizeGroup;
import obtator.jtscomponents.html.HtmlTextPanes;
import obtator.jtscomponents.plaf.ModernUIDefaults;
import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;
import obtator.ji18n.Localizer;
import obtator.trader.action.ButtonAction;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.UiComponents;
import obtator.trader.common.document.LauncherTextField;
import obtator.trader.common.tag.CompetitionTags;
import obtator.trader.common.url.MiscUrls;

public class SmsLoginDialog extends AuthDialogBase {
   private static final Logger logger = LogManager.getLogger(SmsLoginDialog.class);
   /**
    * Taken from the builder's username and shown in the code prompt.
    */
   private final String login;
   /**
    * Taken from the builder's token; whether it is present decides which panels and links appear.
    */
   private final String phoneNumber;
   private boolean smsRequired;
   private QrAuthPanel resendPanel;
   private SmsAuthPanel qrPanel;
   private JPanel smsPanel;
   private JButton okButton;
   private JTextPane resendLink;
   private final JTextField codeField;
   private final JTextField pinField;
   private final ButtonAction okAction;
   protected final ButtonAction cancelAction;
   /**
    * Attached to codeField's document when a code panel is built.
    */
   DocumentListener fieldListener;

   @Override
   protected MiscUrls getUrlType() {
      return MiscUrls.sdsaHelp;
   }

   @Override
   protected boolean isClosable() {
      return true;
   }

   protected String getPhoneNumber() {
      return this.phoneNumber;
   }

   /**
    * The phone number with all but its last four characters replaced by '*'.
    */
   protected String getMaskedPhone() {
      // A null number counts as empty. For "0123456789", six stars precede "6789", giving
      // "******6789"; a number of four or fewer characters, such as "12", is returned unchanged.
      String phone = this.phoneNumber == null ? "" : this.phoneNumber;
      int shown = Math.min(4, phone.length());
      StringBuilder masked = new StringBuilder();
      for (int i = 0; i < phone.length() - shown; i++) {
         masked.append('*');
      }
      return masked.append(phone.substring(phone.length() - shown)).toString();
   }

   protected boolean isSmsRequired() {
      return this.smsRequired;
   }

   /**
    * Static factory; the constructor is private.
    */
   public static SmsLoginDialog create(Window parent, ImageDialogBuilder builder, boolean smsRequired) {
      return new SmsLoginDialog(parent, builder, smsRequired);
   }

   private SmsLoginDialog(Window owner, ImageDialogBuilder builder, boolean smsRequired) {
      super(owner, builder.withAccount(CompetitionTags.SECOND_FACTOR_AUTH));
      this.codeField = LauncherTextField.createIntFieldWithColumns(100, 5, false);
      this.pinField = LauncherTextField.createIntFieldWithColumns(100, 3, false);
      this.okAction = new ResendCodeAction(this, Localizer.getString("OK"));
      this.cancelAction = new ChangeMethodAction(this, Localizer.getString("Cancel"));
      this.fieldListener = new SmsCodeFieldListener(this);
      this.login = builder.getUsername();
      this.phoneNumber = builder.getToken();
      this.smsRequired = smsRequired;
      // Every field the layout reads (the listener, login, phone number and smsRequired) is set
      // before setupLayout runs, because building the panels uses them.
      this.setupLayout();
   }

   private void setupLayout() {
      boolean isServerSide = Flags.isServerMode();
      // The column counts given at construction are replaced here by the settings' retry limit and
      // timeout seconds.
      this.codeField.setColumns(this.settings.getRetryLimit());
      this.pinField.setColumns(this.settings.getTimeoutSeconds());
      JPanel content = this.createContentPanel();
      this.qrPanel = new SmsAuthPanel(this);
      this.resendPanel = new QrAuthPanel(this);
      this.smsPanel = this.createSmsPanel();
      // All three panels get the same 10-pixel empty border, so their contents sit at the same
      // inset when the panels are swapped.
      this.smsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      this.qrPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      this.resendPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      // pick the panel shown first
      if (!isServerSide && this.smsRequired) {
         if (StringUtils.isNotEmpty(this.getPhoneNumber())) {
            this.showResendPanel();
         } else {
            // smsPanel is not yet inside the window here, so showCodeEntry finds no root pane for
            // okButton and, in client mode, sets no default button at this point.
            this.showCodeEntry();
         }
      } else {
         this.showQrPanel();
      }

      content.add(this.qrPanel);
      content.add(this.resendPanel);
      content.add(this.smsPanel);
      // All three panels get the larger width and the larger height of qrPanel and smsPanel, so
      // each panel asks for the same size; for example, 300x200 and 350x180 give 350x200.
      Dimension maxPreferredSize = new Dimension(Math.max(this.qrPanel.getPreferredSize().width, this.smsPanel.getPreferredSize().width), Math.max(this.qrPanel.getPreferredSize().height, this.smsPanel.getPreferredSize().height));
      this.qrPanel.setPreferredSize(maxPreferredSize);
      this.smsPanel.setPreferredSize(maxPreferredSize);
      this.resendPanel.setPreferredSize(maxPreferredSize);
      this.setContentPanel(content);
   }

   /**
    * Builds the link column: the resend and enter-code links, plus a QR-code link when in client
    * mode and a phone number is set.
    */
   protected JPanel createLinksPanel() {
      JTextPane enterCode = HtmlTextPanes.getInstance().createLinkPane(Localizer.getString("Modern_SMS_Dialog_Enter_Code_Link"), this::onEnterCodeClicked);
      ModernUIDefaults.applyLinkStyle(enterCode);
      enterCode.setOpaque(false);
      boolean isServerSide = Flags.isServerMode();
      ReadOnlyChecker.applyFont(enterCode, this.getDialogFont());
      this.resendLink = HtmlTextPanes.getInstance().createLinkPane(Localizer.getString("Modern_SMS_Dialog_Resend_Link"), this::onResendClicked);
      ModernUIDefaults.applyLinkStyle(this.resendLink);
      this.resendLink.setOpaque(false);
      ReadOnlyChecker.applyFont(this.resendLink, this.getDialogFont());
      // first a flag for the QR link, then the number of links
      int linkCount = StringUtils.isNotEmpty(this.phoneNumber) ? 1 : 0;
      JPanel innerPan;
      if (!isServerSide && linkCount != 0) {
         JTextPane qrPasswordLink = HtmlTextPanes.getInstance().createLinkPane(Localizer.getString("Login_with_QR_code"), this::onQrLinkClicked);
         ModernUIDefaults.applyLinkStyle(qrPasswordLink);
         qrPasswordLink.setOpaque(false);
         ReadOnlyChecker.applyFont(qrPasswordLink, this.getDialogFont());
         innerPan = UiComponents.createVerticalPanel(new Component[]{this.resendLink, UiComponents.createSpacer(), enterCode, UiComponents.createSpacer(), qrPasswordLink});
      } else {
         if (!isServerSide) {
            linkCount = 3;
         }

         Component[] info = new Component[3];
         // Without the QR link the column holds just the resend link, a spacer and the enter-code
         // link.
         info[0] = this.resendLink;
         info[1] = UiComponents.createSpacer();
         info[2] = enterCode;
         innerPan = UiComponents.createVerticalPanel(info);
      }

      innerPan.setOpaque(false);
      JPanel outerPan = new JPanel(new BorderLayout());
      outerPan.setOpaque(false);
      JPanel westPanel = UiComponents.createVerticalPanel(new Component[]{innerPan, UiComponents.createSpacer(), this.createFooter()});
      // In code mode the footer sits under the links. Otherwise innerPan alone is used, and adding
      // it here moves it out of westPanel, because a Swing component has only one parent.
      outerPan.add(this.isCodeMode() ? westPanel : innerPan, "Center");
      westPanel.setOpaque(false);
      return outerPan;
   }

   protected JTextPane createBackLink() {
      JTextPane link = HtmlTextPanes.getInstance().createLinkPane(Localizer.getString("SMS_Dialog_Back_Button"), this::onBackClicked);
      ModernUIDefaults.applyLinkStyle(link);
      link.setOpaque(false);
      return link;
   }

   /**
    * In client mode the back link appears only when showLink is set and there is a panel to go
    * back to, that is, SMS is not required or a phone number exists. In client mode the submit
    * button is hidden when hasSecondStep() is true; outside client mode it is hidden whenever
    * showLink is true.
    */
   protected JPanel createButtonPanel(boolean showLink) {
      JPanel panel = new JPanel(new BorderLayout());
      boolean isClientSide = Flags.isNotServerMode();
      panel.setOpaque(false);
      boolean hideSubmit = showLink;
      if (isClientSide) {
         if (showLink && (!this.smsRequired || !StringUtils.isEmpty(this.phoneNumber))) {
            panel.add(this.createBackLink(), "West");
         }

         hideSubmit = this.hasSecondStep();
      }

      if (!hideSubmit) {
         // The submit button calls onSubmit, which hands over to handleSubmit.
         panel.add(this.createButton(this::onSubmit), "East");
      }

      return panel;
   }

   /**
    * Builds an alternative code-entry layout: a message label, the code and pin fields, a back
    * link (with the footer in code mode) and a row of buttons that ButtonSizeGroup makes equal in
    * size.
    */
   private JPanel createCodePanel() {
      String codeMessage = StringUtils.format(CompetitionTags.SMS_CODE_MESSAGE.getText(), new String[]{CompetitionTags.RECIPIENT.toDisplay(this.getLogin()), this.login});
      JLabel l1 = new JLabel(codeMessage);
      JPanel lw = new JPanel(new BorderLayout());
      lw.add(l1, "Center");
      JTextPane backLink = this.createBackLink();
      this.codeField.setEnabled(true);
      this.codeField.getDocument().addDocumentListener(this.fieldListener);
      // The pin field starts disabled, so at first only codeField takes input.
      this.pinField.setEnabled(false);
      this.okButton = this.okAction.createDefaultButton();
      JButton cancelButton = this.cancelAction.createDefaultButton();
      boolean isClientSide = Flags.isNotServerMode();
      ButtonSizeGroup buttonList = new ButtonSizeGroup();
      buttonList.add(this.okButton);
      buttonList.add(cancelButton);
      JPanel cw = new JPanel(new FlowLayout(1));
      cw.add(this.codeField);
      cw.add(this.pinField);
      JPanel cww = new JPanel(new BorderLayout());
      cww.add(cw, "West");
      JPanel loww = new JPanel(new BorderLayout());
      JPanel linkPanel = UiComponents.createHorizontalPanel(new Component[]{backLink, UiComponents.createSpacer(), this.createFooter()});
      loww.add(this.isCodeMode() ? linkPanel : backLink, "Center");
      Component[] buttons;
      // The extraAction button is added to the row unless client mode has a second step.
      if (isClientSide && this.hasSecondStep()) {
         buttons = new Component[]{this.okButton, Box.createHorizontalStrut(20), cancelButton};
      } else {
         JButton qrCodeButton = this.extraAction.createDefaultButton();
         buttonList.add(qrCodeButton);
         buttons = new Component[]{this.okButton, Box.createHorizontalStrut(20), cancelButton, Box.createHorizontalStrut(20), qrCodeButton};
      }

      JPanel buttonPanel = UiComponents.createHorizontalPanel(buttons);
      // equalize runs after every button, including the optional extra one, is in buttonList.
      buttonList.equalize();
      JPanel plw = new JPanel(new BorderLayout());
      plw.add(loww, "West");
      plw.add(buttonPanel, "East");
      // From top to bottom: the label, a gap of 10, the fields, a gap of 50, then the links and
      // buttons.
      JPanel panel = UiComponents.createVerticalPanel(new Component[]{lw, createGap(10), cww, createGap(50), plw});
      panel.setBorder(createPadding(10, 20, 10, 20));
      panel.setBackground(UIManager.getColor("LoginAuthenticationScreen.background"));
      l1.setOpaque(false);
      l1.setForeground(UIManager.getColor("ModernLaucherText.foreground"));
      lw.setOpaque(false);
      cw.setOpaque(false);
      loww.setOpaque(false);
      cww.setOpaque(false);
      linkPanel.setOpaque(false);
      buttonPanel.setOpaque(false);
      plw.setOpaque(false);
      return panel;
   }

   private JPanel createSmsPanel() {
      JPanel panel = new JPanel();
      panel.setLayout(new BorderLayout());
      boolean isClientSide = Flags.isNotServerMode();
      panel.setBackground(UIManager.getColor("LoginAuthenticationScreen.background"));
      this.codeField.setEnabled(true);
      this.codeField.getDocument().addDocumentListener(this.fieldListener);
      this.pinField.setEnabled(false);
      // Only in client mode on the login step is the dialog font passed through deriveFont2 with
      // the display font size. The title font then uses that size plus 4, for example 12 + 4 = 16.
      Font smsLoginFont = !isClientSide || !this.isLoginStep() ? this.getDialogFont() : BaseLoginWindow.getInstance().deriveFont2(this.getDialogFont(), AppContext.getDisplayFontSize());
      Font titleFont = BaseLoginWindow.getInstance().deriveFont2(smsLoginFont, AppContext.getDisplayFontSize() + 4);
      this.okButton = this.createStyledButton(this.okAction, smsLoginFont);
      // Both fields take okButton's preferred height so that the fields and the button line up in
      // one row.
      this.codeField.setPreferredSize(new Dimension(this.codeField.getPreferredSize().width, this.okButton.getPreferredSize().height));
      this.pinField.setPreferredSize(new Dimension(this.pinField.getPreferredSize().width, this.okButton.getPreferredSize().height));
      JLabel l1 = new JLabel(StringUtils.format(CompetitionTags.SMS_CODE_PROMPT.getText(), new String[]{this.login}));
      l1.setFont(titleFont);
      JPanel lww = new JPanel();
      lww.setLayout(new BoxLayout(lww, 1));
      lww.setAlignmentX(0.0F);
      l1.setAlignmentX(0.0F);
      JPanel cw = new JPanel(new FlowLayout(1));
      cw.setOpaque(false);
      this.codeField.setFont(titleFont);
      this.pinField.setFont(titleFont);
      l1.setOpaque(false);
      ComponentFactory.setClientProperty(l1, "JTS_COMPONENT_FONT_PROTECTED", true);
      ComponentFactory.setClientProperty(this.codeField, "JTS_COMPONENT_FONT_PROTECTED", true);
      ComponentFactory.setClientProperty(this.pinField, "JTS_COMPONENT_FONT_PROTECTED", true);
      cw.add(this.codeField);
      cw.add(this.pinField);
      cw.add(this.okButton);
      JPanel cww = new JPanel(new BorderLayout());
      lww.add(ComponentFactory.alignLabel(l1, 0));
      lww.add(cww);
      cww.add(cw, "West");
      cww.setOpaque(false);
      lww.setOpaque(false);
      JPanel upperBand = new JPanel();
      upperBand.setOpaque(false);
      upperBand.setLayout(new BoxLayout(upperBand, 1));
      upperBand.add(ModernLoginUIConstants.createVerticalGap(5));
      upperBand.add(ComponentFactory.wrapLeft(ComponentFactory.createLabel(StringUtils.format(CompetitionTags.SMS_SENT_NOTICE.getText(), new String[]{CompetitionTags.RECIPIENT.toDisplay(this.getLogin())}), titleFont, UIManager.getColor("LoginAuthenticationSMS.foreground"))));
      upperBand.add(ModernLoginUIConstants.createVerticalGap(ModernLoginUIConstants.Size.S));
      upperBand.add(ComponentFactory.wrapLeft(lww));
      upperBand.add(ModernLoginUIConstants.createVerticalGap(ModernLoginUIConstants.Size.L));
      JTextPane question = HtmlTextPanes.getInstance().createPaneWithFont(CompetitionTags.SMS_HELP_LINK.getText(), smsLoginFont, SmsLoginDialog::openHelpUrl, true);
      ModernUIDefaults.applyLinkStyle(question, false);
      question.setOpaque(false);
      JPanel inner = upperBand;
      // In client mode the help link goes under the prompt, and in code mode the footer follows
      // it. upperBand is then wrapped at North of a BorderLayout panel so it keeps its preferred
      // height.
      if (isClientSide) {
         upperBand.add(ComponentFactory.wrapLeft(question));
         if (this.isCodeMode()) {
            upperBand.add(ModernLoginUIConstants.createVerticalGap(ModernLoginUIConstants.Size.L));
            upperBand.add(ComponentFactory.wrapLeft(this.createFooter()));
         }

         inner = new JPanel(new BorderLayout());
      }

      inner.setOpaque(false);
      inner.add(upperBand, "North");
      // The button panel, with its back link, sits above the prompt.
      panel.add(this.createButtonPanel(true), "North");
      panel.add(inner, "Center");
      return panel;
   }

   protected void onCancel() {
      // submitted is cleared before closing, so the closed dialog reports no submission.
      this.submitted = false;
      this.dispose();
   }

   /**
    * Marks the dialog submitted, complete and not failed, and completes resultFuture with
    * getResult(). The resend link is hidden after this one use. The dialog then closes unless it
    * is in client mode on the login step, where it stays open.
    */
   protected void onResend() {
      this.qrPanel.onNotificationSent();
      this.resendLink.setVisible(false);
      boolean isServerSide = Flags.isServerMode();
      this.submitted = true;
      this.complete = true;
      this.failed = false;
      this.resultFuture.complete(this.getResult());
      if (isServerSide || !this.isLoginStep()) {
         this.dispose();
      }

   }

   @Override
   protected void onDismiss() {
      // Runs the base class's dismissal handling, then closes the window.
      super.onDismiss();
      this.dispose();
   }

   protected void onConfirm() {
      boolean isClientSide = Flags.isNotServerMode();
      // The code and pin texts are joined after AppLog.clean, so "12345" and "678" give
      // "12345678". In client mode an empty result returns without storing anything or closing.
      String pin = AppLog.clean(this.codeField.getText()) + AppLog.clean(this.pinField.getText());
      if (isClientSide) {
         if (!StringUtils.isNotEmpty(pin)) {
            return;
         }
      }

      this.submitted = true;
      // code is stored before dispose, so it is already set once the dialog has closed.
      this.code = pin;
      this.dispose();
   }

   private void showQrPanel() {
      this.qrPanel.setVisible(true);
      this.smsPanel.setVisible(false);
      this.resendPanel.setVisible(false);
      // Clearing the default button keeps Enter from firing okButton while its panel is hidden.
      this.getRootPane().setDefaultButton((JButton)null);
   }

   private void showResendPanel() {
      this.resendPanel.setVisible(true);
      this.smsPanel.setVisible(false);
      this.qrPanel.setVisible(false);
      this.getRootPane().setDefaultButton((JButton)null);
   }

   public void showCodeEntry() {
      boolean isServerSide = Flags.isServerMode();
      this.qrPanel.setVisible(false);
      this.smsPanel.setVisible(true);
      this.resendPanel.setVisible(false);
      if (!isServerSide) {
         // once the code is complete, focus moves on to the pin field
         if (this.pinField.isEnabled() && AppLog.clean(this.codeField.getText()).length() >= 5) {
            this.pinField.requestFocus();
         } else {
            this.codeField.requestFocus();
         }
      } else {
         this.pinField.requestFocus();
      }

      // Once okButton's panel is inside a root pane, okButton becomes the default button, so Enter
      // triggers okAction.
      JRootPane rootPane = SwingUtilities.getRootPane(this.okButton);
      if (isServerSide || rootPane != null) {
         rootPane.setDefaultButton(this.okButton);
      }

   }

   private static void openHelpUrl(ActionEvent ev) {
      MiscUrls.authHelp.open();
   }

   private void onSubmit(ActionEvent ev) {
      this.handleSubmit();
   }

   /**
    * Back goes to resendPanel when SMS is required in client mode, and to qrPanel otherwise.
    */
   private void onBackClicked(ActionEvent ev) {
      boolean isServerSide = Flags.isServerMode();
      if (!isServerSide && this.smsRequired) {
         this.showResendPanel();
         return;
      }

      this.showQrPanel();
   }

   /**
    * The QR link leads to resendPanel.
    */
   private void onQrLinkClicked(ActionEvent ev) {
      this.showResendPanel();
   }

   private void onResendClicked(ActionEvent ev) {
      this.onResend();
   }

   private void onEnterCodeClicked(ActionEvent ev) {
      this.showCodeEntry();
   }

   /**
    * Gives package classes access to the private pinField.
    */
   static JTextField getPinField(SmsLoginDialog dialog) {
      return dialog.pinField;
   }

   static Logger getLogger() {
      return logger;
   }
}
