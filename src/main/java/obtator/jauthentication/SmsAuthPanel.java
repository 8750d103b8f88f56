/*
 * Swing panel for the phone-notification step of SmsLoginDialog. From top to bottom it stacks the
 * dialog's button panel, a scaled notification icon, the masked phone text, an instruction line, a
 * row holding the sent label, the dialog's links panel and, unless SMS is required, a cancel
 * button built from the dialog's cancelAction. onNotificationSent later hides the sent label.
 */
package obtator.jauthentication;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import trader.common.IconSource;
import obtator.AppContext;
import obtator.jclient.BaseLoginWindow;
import obtator.jclient.ClientFlags;
import obtator.jclient.LoginDialog;
import obtator.jclient.ModernLoginUIConstants;
import obtator.jtscomponents.plaf.modern.ModernUIUtils;
import obtator.jutils.StringUtils;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.tag.CompetitionTags;

public class SmsAuthPanel extends JPanel {
    private SmsLoginDialog authStep;
    private JPanel codePanel;

    /**
     * Fixed once when the class loads, so a later change to ClientFlags does not alter it.
     */
    private static final int iconSize = ClientFlags.isEnabled() ? 140 : 240;

    private JLabel iconLabel;
    /**
     * One label per panel, shown from construction until onNotificationSent hides it.
     */
    private final JLabel sentLabel = new JLabel("\u2713 " + CompetitionTags.MODERN_SMS_DIALOG_NOTIFICATION_SENT);

    public SmsAuthPanel(SmsLoginDialog authStep) {
        this.authStep = authStep;
        buildLayout();
    }

    private void buildLayout() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        final boolean isServer = Flags.isServerMode();

        setBackground(UIManager.getColor("LoginAuthenticationScreen.background"));

        // The button panel goes above the content container, ahead of the icon.
        add(authStep.createButtonPanel(false));

        final JPanel contentContainer = new JPanel(new BorderLayout());
        contentContainer.setOpaque(false);
        add(contentContainer);

        final JPanel contentPanel = new JPanel();

        contentPanel.setOpaque(false);
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setAlignmentX(Component.CENTER_ALIGNMENT);

        final Image icon = ((IconSource) UIManager.get("LoginibkeyNotificationIcon")).getImage();

        // Starts as 1 or 0, depending on ClientFlags.
        int safeSize = ClientFlags.isEnabled() ? 1 : 0;

        // A nonzero value means the dialog scale applies: with iconSize 140 and scale 1.5 the icon
        // is 210 pixels, while zero keeps iconSize unscaled.
        safeSize = safeSize != 0 ? (int) (iconSize * LoginDialog.scale.getScale()) : iconSize;

        iconLabel = new JLabel(new ImageIcon(icon.getScaledInstance(safeSize, safeSize, Image.SCALE_DEFAULT)));
        iconLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        contentPanel.add(iconLabel);

        final Font fontNormal = BaseLoginWindow.getFontUtil().deriveFont2(getFont(), AppContext.getDisplayFontSize());
        final Font fontNormalLarger = BaseLoginWindow.getFontUtil().deriveFont2(fontNormal, AppContext.getDisplayFontSize() + 4);
        // Two below the display size and used for the instruction when SMS is required; for
        // example, 12 gives 10.
        final Font fontSmaller = BaseLoginWindow.getFontUtil().deriveFont2(fontNormal, AppContext.getDisplayFontSize() - 2);
        final ModernLoginUIConstants.Size size = authStep.isSmsRequired() ? ModernLoginUIConstants.Size.S
                : ModernLoginUIConstants.Size.XL;
        // Spacer for the first gap below; the second gap gets its own of the same size. Its size
        // is S when SMS is required and XL otherwise.
        final Component spacer = ModernLoginUIConstants.spacer(size);

        // A fixed spacer of 3 sits between the icon and the first text.
        contentPanel.add(ModernLoginUIConstants.fixedSpacer(3));

        final String maskedPhone = authStep.getMaskedPhone();

        // With Flags.isServerMode() true, this text and the larger font go to the instruction
        // label below; otherwise this text becomes a heading and the label gets the detailed text.
        String labelText = CompetitionTags.MODERN_SMS_DIALOG_PHONE_TEXT.format(maskedPhone);
        Font font = fontNormalLarger;

        if (!isServer) {
            Color color = UIManager.getColor("LoginAuthenticationSMS.foreground");
            contentPanel.add(ComponentFactory.createLabel(labelText, font, color));
            contentPanel.add(ModernLoginUIConstants.spacer(ModernLoginUIConstants.Size.L));

            // The detailed text is built from the detailed-info tag and the same masked number, so
            // the heading and the instruction show matching digits.
            labelText = StringUtils.format(CompetitionTags.SMS_DIALOG_PHONE_TEXT_DETAILED_INFO.toDisplayString(),
                    "%s", maskedPhone);
            font = authStep.isSmsRequired() ? fontSmaller : fontNormal;
        }

        Color color = UIManager.getColor("LoginAuthenticationSMSInstruction.foreground");
        contentPanel.add(ComponentFactory.wrapInPanel(ComponentFactory.createLabel(labelText, font, color)));

        contentPanel.add(spacer);

        codePanel = new JPanel();

        codePanel.setOpaque(false);
        codePanel.add(sentLabel);
        codePanel.add(new JLabel(" "));

        contentPanel.add(ComponentFactory.wrapInPanel(codePanel));

        // The links come from the dialog, so their actions are handled there.
        contentPanel.add(ComponentFactory.wrapInPanel(authStep.createLinksPanel()));
        contentPanel.add(ModernLoginUIConstants.spacer(size));

        contentContainer.add(contentPanel);

        // No cancel button when the SMS step is mandatory.
        if (!isServer && authStep.isSmsRequired()) {
            // Returning here also skips the deferred focus request, so nothing in this panel asks
            // for focus.
            return;
        }

        JButton cancelButton = authStep.cancelAction.createStyledButton(fontNormal, ModernUIUtils.ButtonStyle.DEFAULT);

        cancelButton.setOpaque(false);
        BaseLoginWindow.getFontUtil().applyFont(cancelButton, cancelButton.getFont());

        contentContainer.add(ComponentFactory.wrapInPanel(cancelButton), BorderLayout.SOUTH);

        // Deferred with invokeLater, so focus is requested only after the current event work,
        // including this construction, has finished.
        SwingUtilities.invokeLater(() -> focusButton(cancelButton));
    }

    public void onNotificationSent() {
        // Nothing in this class makes the label visible again.
        sentLabel.setVisible(false);
    }

    private static void focusButton(JButton button) {
        button.requestFocus();
    }
}
