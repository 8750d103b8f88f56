/*
 * Shows a challenge image and collects a code typed by the user, returning it as resultText.
 * create chooses the constructor by parent type, and both constructors pass the builder's image to
 * initLayout. initLayout builds the instructions, image panel, code field, warning label and
 * buttons, and installs them. Key and document listeners on the code field are given this dialog,
 * and triggerSubmit and refreshSubmitState let them reach onSubmit and updateSubmitEnabled.
 * onSubmit ignores blank input, and otherwise sets accepted and resultText and disposes; onCancel
 * clears accepted and disposes. setImage swaps the displayed image later.
 */
package obtator.jauthentication;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import obtator.ji18n.Localizer;
import obtator.jclient.ClientConfig;
import obtator.jclient.ClientState;
import obtator.jclient.readonly.ReadOnlyStyler;
import obtator.jsetting.IniFile;
import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;
import obtator.jutils.inputmethod.IndicatorFactory;
import obtator.jutils.inputmethod.InputMethodSupport;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.PanelFactory;
import obtator.trader.common.document.LauncherTextField;
import obtator.trader.common.tag.CompetitionTags;
import obtator.trader.common.tag.TagLabel;
import obtator.trader.common.url.MiscUrls;

public class ImageChallengeDialog extends AuthDialogBase {

    /**
     * This one field is styled and listened to in initLayout and read by onSubmit and
     * updateSubmitEnabled, which both trim its text before use.
     */
    private final JTextField codeField = InputMethodSupport.DEFAULT.install(LauncherTextField.createIntFieldWithColumns(100, 10, false));
    /**
     * Assigned during construction by initLayout, so setImage can use it on any built dialog.
     */
    private CaptchaPanel imagePanel;
    private final obtator.trader.action.TraderAction submitAction = new ImageSubmitAction(this, Localizer.translate("Submit"));
    protected final obtator.trader.action.TraderAction cancelAction = new ImageCancelAction(this, Localizer.translate("Cancel"));

    @Override
    protected MiscUrls getUrlType() {
        return MiscUrls.bingoHelp;
    }

    @Override
    protected boolean requiresInput() {
        return true;
    }

    public static ImageChallengeDialog create(final Window parent, final ImageDialogBuilder handler) {
        return parent instanceof Dialog ? new ImageChallengeDialog((Dialog) parent, handler) : new ImageChallengeDialog((Frame) parent, handler);
    }

    private ImageChallengeDialog(final Dialog parent, final ImageDialogBuilder handler) {
        super(parent, handler.withAccount(CompetitionTags.IMAGE_CHALLENGE_TITLE));
        // The builder's image becomes the first image shown, and setImage can replace it later.
        this.initLayout(handler.getQrImage());
    }

    private ImageChallengeDialog(final Frame parent, final ImageDialogBuilder handler) {
        super(parent, handler.withAccount(CompetitionTags.IMAGE_CHALLENGE_TITLE));
        this.initLayout(handler.getQrImage());
    }

    private void initLayout(final BufferedImage image) {
        final boolean f = Flags.isOn();
        final JPanel contentPanel = this.getContentArea();
        PanelFactory.styleTextField(this.codeField);
        this.codeField.addKeyListener(new EnterKeyListener(this));
        this.codeField.getDocument().addDocumentListener(new DocumentChangeListener(this));
        // Secondary mode selects IMAGE_CHALLENGE_HINT; otherwise IMAGE_CHALLENGE_ALT_HINT is used.
        final JTextPane instructions = ComponentFactory.createTextPane(this.isSecondaryMode() ? CompetitionTags.IMAGE_CHALLENGE_HINT : CompetitionTags.IMAGE_CHALLENGE_ALT_HINT);
        instructions.setForeground(UIManager.getColor("ModernLaucherText.foreground"));
        this.imagePanel = new CaptchaPanel(this, image);
        final JPanel codeRow = PanelFactory.row(new Component[]{new TagLabel("Card_Values"), PanelFactory.createGap(), this.codeField});
        codeRow.setOpaque(false);
        final JPanel codePanel = ComponentFactory.surround(codeRow);
        final JPanel indexPanel = PanelFactory.row(new Component[]{new TagLabel("Index_Numbers")});
        // Secondary mode shows submit, cancel and help buttons; otherwise submit and help only
        int buttonCount = this.isSecondaryMode() ? 1 : 0;
        // With the flag on in secondary mode, a full row is built with gaps around submit, cancel
        // and help. Otherwise buttonCount is set to 3 and the array holds submit, a gap and help.
        // For example, non-secondary mode starts at 0, becomes 3, and yields a row with no cancel
        // button.
        JPanel buttonPanel;
        Label_0300: {
            if (f) {
                if (buttonCount != 0) {
                    buttonPanel = PanelFactory.row(new Component[]{PanelFactory.createGap(), this.submitAction.toButton(false), PanelFactory.createGap(), this.cancelAction.toButton(false), PanelFactory.createGap(), this.helpAction.toButton(false), PanelFactory.createGap()});
                    if (f) {
                        break Label_0300;
                    }
                }
                buttonCount = 3;
            }
            final Component[] buttons = new Component[buttonCount];
            buttons[0] = this.submitAction.toComponent();
            buttons[1] = PanelFactory.createGap();
            buttons[2] = this.helpAction.toComponent();
            buttonPanel = PanelFactory.row(buttons);
        }
        // Fixes the top-to-bottom order: instructions, a 10-pixel gap, the index row, another gap,
        // then the image.
        final JPanel instructionsCenter = ComponentFactory.wrapInBorderLayout(instructions, "Center");
        contentPanel.add(instructionsCenter);
        contentPanel.add(this.verticalGap(10));
        contentPanel.add(indexPanel);
        contentPanel.add(this.verticalGap(10));
        contentPanel.add(this.imagePanel);
        JPanel sectionPanel = contentPanel;
        Label_0483: {
            if (f) {
                sectionPanel.add(this.verticalGap(10));
                // Outside stacked layout, only the code panel is wrapped and added, and the footer
                // panel is not built.
                if (!this.isStacked()) {
                    final JPanel panel = new JPanel(new BorderLayout(0, 10));
                    panel.add(codePanel);
                    panel.setOpaque(false);
                    contentPanel.add(panel, "North");
                    if (f) {
                        break Label_0483;
                    }
                }
                // In stacked layout, a new BorderLayout panel holds the padded code panel in the
                // centre and the padded createFooterPanel result on the south.
                sectionPanel = new JPanel(new BorderLayout(0, 10));
            }
            final JPanel panel = sectionPanel;
            final JPanel innerPanel = PanelFactory.pad(codePanel, 0, 0, 1);
            panel.add(innerPanel, "Center");
            final JPanel buttonPanelCenter = PanelFactory.pad(this.createFooterPanel(), 0, 0, 1);
            panel.add(buttonPanelCenter, "South");
            panel.setOpaque(false);
            innerPanel.setOpaque(false);
            buttonPanelCenter.setOpaque(false);
            contentPanel.add(panel);
        }
        // The warning label is created for codeField and placed under the code section, above the
        // button row.
        final JLabel codeLabel = IndicatorFactory.createWarningLabel(this.codeField, false);
        codeLabel.setBorder(this.emptyBorder(5, 0, 5, 0));
        contentPanel.add(this.verticalGap(10));
        contentPanel.add(codeLabel);
        contentPanel.add(this.verticalGap(10));
        contentPanel.add(buttonPanel);
        // When the header is shown, the read-only branch runs and the bottom spacing check is
        // skipped. Otherwise needsBottomSpacing alone decides whether a 15-pixel gap is added.
        boolean check = this.settings.isShowHeader();
        Label_0519: {
            Label_0510: {
                Label_0508: {
                    if (f) {
                        // Read-only sessions get read-only styling and a reset, stored client configuration
                        if (check) {
                            ReadOnlyStyler.apply(contentPanel);
                            // The client configuration is reset and then written through
                            // IniFile.store, so the reset values persist.
                            final ClientConfig utils = StringUtils.instance().getClientConfig();
                            utils.reset();
                            IniFile.store(utils);
                            if (f) {
                                break Label_0508;
                            }
                        }
                        check = this.settings.needsBottomSpacing();
                    }
                    if (!f) {
                        break Label_0510;
                    }
                    if (check) {
                        contentPanel.add(this.verticalGap(15));
                    }
                }
                instructions.setOpaque(false);
                instructionsCenter.setOpaque(false);
                this.imagePanel.setOpaque(false);
                codeLabel.setOpaque(false);
                codePanel.setOpaque(false);
                indexPanel.setOpaque(false);
                buttonPanel.setOpaque(false);
                // Syncs the submit action with the field's starting text, since the document
                // listener only reacts to later edits.
                this.updateSubmitEnabled();
                if (!f) {
                    break Label_0519;
                }
                this.installContent(contentPanel);
                // The focus request is queued with invokeLater so it runs after the current
                // construction work on the event thread, and only when ClientState.shouldFocus
                // allows it.
                check = ClientState.shouldFocus();
            }
            if (!check) {
                return;
            }
        }
        SwingUtilities.invokeLater(this::focusCodeField);
    }

    private void onSubmit() {
        final boolean f = Flags.isOn();
        // Example: "  1234 " gives resultText "1234", while whitespace-only text returns and
        // leaves the dialog open.
        final String text = this.codeField.getText().trim();
        if (f) {
            if (!StringUtils.hasText(text)) {
                return;
            }
            this.accepted = true;
            this.resultText = text;
        }
        this.dispose();
    }

    protected void onCancel() {
        this.accepted = false;
        this.dispose();
    }

    public void setImage(final BufferedImage image) {
        this.imagePanel.setImage(image);
        // Marks the layout as stale so a new image of a different size can be laid out again.
        this.invalidate();
    }

    private void updateSubmitEnabled() {
        // The action is enabled exactly when the trimmed field text passes AppLog.isNotBlank. It
        // is re-run through refreshSubmitState.
        this.submitAction.setEnabled(AppLog.isNotBlank(this.codeField.getText().trim()));
    }

    private void focusCodeField() {
        this.codeField.requestFocus();
    }

    // Entry points for the action and listener classes of this dialog.
    static void triggerSubmit(final ImageChallengeDialog dialog) {
        dialog.onSubmit();
    }

    static void refreshSubmitState(final ImageChallengeDialog dialog) {
        dialog.updateSubmitEnabled();
    }
}
