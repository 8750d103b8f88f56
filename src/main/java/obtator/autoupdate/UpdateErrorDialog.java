/*
 * Modal error dialog shown when an update check fails, offering a single Try Again button. The
 * constructor builds a row with the error icon and localized message above a button row with a
 * divider line on top, then packs the dialog and centers it on screen. Because the dialog is
 * modal, setVisible(true) blocks until it is disposed. The caller then reads isRetryRequested,
 * which is true only if the button was pressed; closing the window any other way leaves it false,
 * and AutoUpdater then exits.
 */
package obtator.autoupdate;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import obtator.ji18n.Localizer;
import obtator.jtscomponents.plaf.modern.ModernComponentStyler;
import obtator.jtscomponents.plaf.modern.UiScale;
import obtator.jutils.StringUtils;
import obtator.trader.common.LauncherImages;
import obtator.trader.common.PanelFactory;

public class UpdateErrorDialog extends JDialog {

    /**
     * Base gap scaled for the display. It is used for the message border and the strut between
     * rows, and is doubled for horizontal gaps.
     */
    private int spacing = UiScale.scale(14,1.0);
    /**
     * Set only by onTryAgain.
     */
    private boolean retryRequested;


    public UpdateErrorDialog()
    {
        super((Frame) null, Localizer.getString("Update_Error"), true);
        // Closing the window disposes it, which ends the modal wait and returns to the caller with
        // retryRequested still false.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setModal(true);
        setResizable(false);
        add(buildContentPanel());
        // Packing before centering lets the centering use the dialog's final size.
        pack();
        StringUtils.centerOnScreen(this);
    }

    public boolean isRetryRequested()
    {
        return retryRequested;
    }

    private JPanel buildContentPanel()
    {
        JPanel contentPanel = PanelFactory.createVerticalPanel();

        contentPanel.add(buildMessagePanel());
        contentPanel.add(Box.createVerticalStrut(spacing));
        contentPanel.add(buildButtonPanel());

        return contentPanel;
    }

    private JPanel buildMessagePanel()
    {
        JLabel errorLabel = new JLabel(LauncherImages.ERROR.getIcon());

        JPanel iconPanel = PanelFactory.wrapInPanel(errorLabel, 0, 0, 0);

        JPanel messagePanel = PanelFactory.createHorizontalPanel();
        messagePanel.setBorder(PanelFactory.createBorder(4, 4, 4, 4, spacing));
        messagePanel.add(iconPanel);
        // The icon-to-text gap is twice the base spacing; if spacing were 14, the gap would be 28.
        messagePanel.add(Box.createHorizontalStrut(2 * spacing));
        messagePanel.add(new JLabel(Localizer.getString("Update_Error_Message")));

        return messagePanel;
    }

    private JPanel buildButtonPanel()
    {
        ModernComponentStyler buttonStyler = new ModernComponentStyler();

        JButton tryAgainButton = new JButton(Localizer.getString("Try_Again"));
        tryAgainButton.setFocusable(false);
        buttonStyler.styleButton(tryAgainButton);
        tryAgainButton.addActionListener(this::onTryAgain);

        // The button sits at the right, with a horizontal gap of twice the spacing and a vertical
        // gap of one spacing.
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2 * spacing, spacing));
        // Draws a one-pixel line on the top edge only, in the color found under this UIManager
        // key.
        buttonPanel.setBorder(BorderFactory.createMatteBorder(
                1,0,0,0,UIManager.getColor("ModernDialogDefaultdivider.foreground")));
        buttonPanel.add(tryAgainButton);

        return buttonPanel;
    }

    /**
     * The flag is set before dispose(), so it is already true when the caller's blocked setVisible
     * call returns.
     */
    private void onTryAgain(ActionEvent event)
    {
        retryRequested = true;
        dispose();
    }
}
