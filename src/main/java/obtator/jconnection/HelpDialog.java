/*
 * Ownerless, non-modal login progress window with a status line, an HTML help pane, a next-connect
 * label that starts hidden, and a Cancel button. Cancel does not stop anything itself. It changes
 * the status text and sets a volatile flag that the login code must poll through
 * isCancelRequested. The window close button does nothing by default; closing is left to the
 * listener that is added. setStatus and showNextConnect update the labels in place.
 */
package obtator.jconnection;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import obtator.jutils.OffsetCalendar;
import obtator.jutils.StringUtils;
import obtator.jutils.AppLog;
import obtator.jtscomponents.html.HtmlTextPanes;
import obtator.ji18n.Localizer;
import obtator.trader.common.tag.CompetitionTags;

public class HelpDialog extends JDialog implements ActionListener {

	private final JLabel nextConnectLabel;
	private final JButton cancelButton;
	private final JLabel statusLabel;
	/**
	 * volatile so that a thread polling isCancelRequested sees a cancel made on the event thread;
	 * once true, it is never reset.
	 */
	private volatile boolean cancelRequested = false;

	/** login status, next connect time and the cancel button reside here **/
	public HelpDialog() {
		super((Frame) null, Localizer.translate("Login"));

		statusLabel = new JLabel(Localizer.translate("Login_in_progress"));
		cancelButton = new JButton(Localizer.translate("Cancel"));
		nextConnectLabel = new JLabel();

		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new HelpWindowListener(this));

		JPanel nPanel = new JPanel();
		nPanel.add(statusLabel);
		JPanel cPanel = new JPanel();
		JComponent epHelp = createHelpPanel();
		cPanel.add(epHelp);
		cPanel.add(nextConnectLabel);
		JPanel sPanel = new JPanel();
		sPanel.add(cancelButton);

		// wire up events on components
		cancelButton.addActionListener(this);

		nextConnectLabel.setVisible(false);
		getContentPane().add(nPanel, BorderLayout.NORTH);
		getContentPane().add(cPanel, BorderLayout.CENTER);
		getContentPane().add(sPanel, BorderLayout.SOUTH);
		// The size is fixed rather than packed, and it has to be set before centering so that the
		// centred position uses the final size.
		setSize(250, 135);

		StringUtils.centerOnScreen(this);
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		onCancel();
	}

	private void onCancel() {
		AppLog.logInfo("User canceled login");
		statusLabel.setText(Localizer.translate("Cancel_pending"));
		cancelRequested = true;
	}

	public void setStatus(String status) {
		statusLabel.setText(status);
	}

	public void showNextConnect(OffsetCalendar parsedNextConnectTime) {
		// A time at or below zero milliseconds yields empty text, but the label is still made
		// visible.
		final String msg = (parsedNextConnectTime.getTimeInMillis() > 0)
			? Localizer.translate("Next_connect_at") + " " + parsedNextConnectTime.toTimeString()
			: "";
		nextConnectLabel.setText(msg);
		nextConnectLabel.setVisible(true);
		// Lays the window out again, because the label may have just become visible.
		validate();
	}

	public boolean isCancelRequested() {
		return cancelRequested;
	}

	private JComponent createHelpPanel() {
		return HtmlTextPanes.getInstance().createPane(CompetitionTags.HELP_LINK.getText(), new HelpLinkListener(this));
	}

	/**
	 * Lets package code trigger the same cancel as the button.
	 */
	static void requestCancel(HelpDialog s) {
		s.onCancel();
	}

}
