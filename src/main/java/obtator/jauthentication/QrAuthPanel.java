/*
 * Swing panel for the QR login step of SmsLoginDialog, stacking a heading, two instruction lines,
 * a QR code and a link vertically. The QR code encodes the dialog's phone number with ZXing's
 * QRCodeWriter and is painted into an RGB image by createQrImage. If the number is missing or
 * encoding throws, the label shows the translated failure text instead of an image. Clicking the
 * link hands control back to the dialog through showCodeEntry.
 */
package obtator.jauthentication;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.AppContext;
import obtator.ji18n.Localizer;
import obtator.jclient.BaseLoginWindow;
import obtator.jclient.ClientFlags;
import obtator.jclient.LoginDialog;
import obtator.jclient.ModernLoginUIConstants;
import obtator.jtscomponents.html.HtmlTextPanes;
import obtator.jtscomponents.plaf.ModernUIDefaults;
import obtator.jutils.StringUtils;
import obtator.trader.common.ComponentFactory;

public class QrAuthPanel extends JPanel {
    private static final Logger logger = LogManager.getLogger(QrAuthPanel.class);
    /**
     * Supplies the phone number once, during layout, and receives the link clicks.
     */
    private SmsLoginDialog authStep;
    private JLabel qrLabel;

    /**
     * Side length of the QR image in pixels before any scaling.
     */
    private static final int qrSize = 180;

    public QrAuthPanel(SmsLoginDialog authStep) {
        this.authStep = authStep;
        buildLayout();
    }

    /**
     * Called once from the constructor, so a phone number set on authStep later is not picked up.
     */
    private void buildLayout() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBackground(UIManager.getColor("LoginAuthenticationScreen.background"));

        // Outer container.
        final JPanel contentContainer = new JPanel(new BorderLayout());
        contentContainer.setOpaque(false);
        add(contentContainer);

        // Inner panel holding the texts, the QR code and the link.
        final JPanel contentPanel = new JPanel();
        contentPanel.setOpaque(false);
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setAlignmentX(Component.CENTER_ALIGNMENT);

        final Font fontNormal = BaseLoginWindow.getFontUtil().deriveFont2(getFont(), AppContext.getDisplayFontSize());
        // The heading font is four above the display size; for example, 12 gives 16.
        final Font fontNormalLarger = BaseLoginWindow.getFontUtil().deriveFont2(fontNormal, AppContext.getDisplayFontSize() + 4);

        final boolean notServerMode = Flags.isNotServerMode();

        // "Login with QR Code" text.
        contentPanel.add(ComponentFactory.createLabel(Localizer.translate("Login_with_QR_code"), fontNormalLarger,
                UIManager.getColor("LoginAuthenticationSMS.foreground")));
        contentPanel.add(ModernLoginUIConstants.spacer(ModernLoginUIConstants.Size.M));

        // Instructions
        contentPanel.add(ComponentFactory.createLabel(Localizer.translate("Scan_the_QR_code_from"), fontNormal,
                UIManager.getColor("ModerngrayText.foreground04")));
        contentPanel.add(ComponentFactory.createLabel(Localizer.translate("your_Primary_Authentication_device"), fontNormal,
                UIManager.getColor("ModerngrayText.foreground04")));
        contentPanel.add(ModernLoginUIConstants.spacer(ModernLoginUIConstants.Size.L));

        // Default content, kept whenever no image replaces it below.
        qrLabel = new JLabel(Localizer.translate("Failed_to_generate_QR_Code"));

        try {
            // Check if phone number is available
            final boolean phoneAvailable = StringUtils.isPresent(authStep.getPhoneNumber());

            // With Flags.isNotServerMode() true, an image is attempted only when
            // StringUtils.isPresent accepts the phone number.
            if (!notServerMode || phoneAvailable) {
                final int size;
                if (notServerMode) {
                    // With ClientFlags enabled, the size follows the dialog scale and is truncated
                    // to an int: scale 1.25 gives 225 pixels; otherwise the size stays 180.
                    size = ClientFlags.isEnabled() ? (int) (qrSize * LoginDialog.scale.getScale()) : qrSize;
                } else {
                    size = phoneAvailable ? 1 : 0;
                }

                final BufferedImage qrImage = createQrImage(authStep.getPhoneNumber(), size, size);
                qrLabel = new JLabel(new ImageIcon(qrImage));
            }
        } catch (Exception e) {
            // Every exception is caught here, so the panel is still built, showing the failure
            // label.
            logger.error("Error on generating QR code.", e.getMessage());
        }

        qrLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        contentPanel.add(qrLabel);

        // -----  Link  ----- //
        final JTextPane pane = HtmlTextPanes.getInstance().createPlainPane(
                Localizer.translate("Modern_SMS_Dialog_Enter_Code_Link"), this::onLinkClicked);
        ModernUIDefaults.applyLinkStyle(pane);
        pane.setOpaque(false);
        // The empty border leaves 20 pixels above the link and 50 below it.
        pane.setBorder(BorderFactory.createEmptyBorder(20, 0, 50, 0));
        contentPanel.add(ComponentFactory.wrapInPanel(pane));

        contentContainer.add(contentPanel);
    }

    /**
     * Fills a width-by-height image with white, then sets each pixel whose BitMatrix module is on
     * to black; i runs over columns and j over rows, matching BitMatrix.get(x, y). Throws
     * WriterException when QRCodeWriter cannot encode the text.
     */
    private static BufferedImage createQrImage(String text, int width, int height) throws WriterException {
        final QRCodeWriter qrCodeWriter = new QRCodeWriter();
        // Requesting width and height makes the writer scale the code to that size, so each matrix
        // cell maps to one pixel here.
        final BitMatrix bitMatrix = qrCodeWriter.encode(text, BarcodeFormat.QR_CODE, width, height);

        final boolean isServerMode = Flags.isServerMode();

        BufferedImage qrImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        final Graphics2D graphics = (Graphics2D) qrImage.getGraphics();

        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(Color.BLACK);

        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                if (!isServerMode && bitMatrix.get(i, j)) {
                    qrImage.setRGB(i, j, Color.BLACK.getRGB());
                }
            }
        }
        return qrImage;
    }

    private void onLinkClicked(ActionEvent event) {
        authStep.showCodeEntry();
    }
}
