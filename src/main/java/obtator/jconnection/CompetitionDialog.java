/*
 * Shows a modal choice when the server reports that another session competes for the login. show
 * logs the competitor's IP and picks the parent window, then buildContent lays out an icon, a
 * message, the buttons and, if both an IP and a time are given, a details line. Each button, the
 * Escape key and the window close button route through close, which disposes the dialog and then
 * calls exactly one CompetitionCallback method. Continue, terminate and switch-to-read-write are
 * the possible callbacks; the last exists only in the read-only variant. Title, message, icon and
 * captions all come from the CompetitionType.
 */
package obtator.jconnection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import jutils.DatePartFormat;
import jutils.Marker;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import obtator.AppContext;
import obtator.jutils.StringUtils;
import obtator.jutils.TextUtils;
import obtator.jutils.thread.Snoozer;
import obtator.trader.common.UiComponents;
import obtator.trader.common.tag.ConnectionStatus;

/**
 * Displays dialog when server reports connection competition.
 */
public class CompetitionDialog extends JDialog implements Marker {
	private static final Logger log = LogManager.getLogger(CompetitionDialog.class);

	/**
	 * Read once when the class loads; every use checks it for null.
	 */
	private static final Font labelFont = UIManager.getFont("Label.font");
	private static final int defaultCloseOperation = 2;
	private JButton continueButton;

	private CompetitionDialog(Dialog parent) throws HeadlessException {
		super(parent);
	}

	private CompetitionDialog(Frame parent) throws HeadlessException {
		super(parent);
	}

	private CompetitionDialog() throws HeadlessException {
	}

	public static void show(Window parentWindow, String strIpAddr, Date date, CompetitionCallback competitionInfo) {

		{
			String msg;
			// The read-only variant adds a note on the competitor's mode to the log line.
			if (competitionInfo.getCompetitionType() == CompetitionType.COMPETITION_WITH_READ_ONLY) {
				msg = TextUtils.concat(new String[] {"Competition ip: ", strIpAddr, ". Competitor is in Read-Only mode."});
			} else {
				msg = "Competition ip: " + strIpAddr;
			}
			log.error(msg);
		}

		if (parentWindow != null) {
			parentWindow.toFront();
		}

		CompetitionDialog w = null;
		// Only JFrame and JDialog parents become owners; any other window, or null, produces an
		// ownerless dialog and an error log.
		if (parentWindow instanceof JFrame) {
			w = new CompetitionDialog((JFrame) parentWindow);
		} else if (parentWindow instanceof JDialog) {
			w = new CompetitionDialog((JDialog) parentWindow);
		} else {
			log.error("Unknown parent window type for competition dialog:" + parentWindow);
			w = new CompetitionDialog();
		}

		w.buildContent(strIpAddr, date, competitionInfo);
	}

	private void buildContent(String strIpAddr, Date date, CompetitionCallback competitionInfo) {
		setModal(true);
		setResizable(false);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		CompetitionType competitionType = competitionInfo.getCompetitionType();

		setTitle(competitionType.titleTag().getText());

		// bind Escape key
		UiComponents.bindCancelAction(this, new EscapeAction(this, competitionInfo));

		addWindowListener(new CompetitionWindowListener(this, competitionInfo));

		final JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));

		if (true) {
			// add icon
			JLabel imgLabel = new JLabel(competitionType.icon().getIcon());
			JPanel iconPanel = new JPanel(new BorderLayout());

			// The read-only variant centres the icon vertically beside its taller button stack;
			// the other variants keep it at the top.
			String verticalPos = BorderLayout.NORTH;
			if (competitionType == CompetitionType.COMPETITION_WITH_READ_ONLY) {
				verticalPos = BorderLayout.CENTER;
			}

			iconPanel.add(imgLabel, verticalPos);
			mainPanel.add(iconPanel);
		}

		mainPanel.add(UiComponents.createDefaultGap());

		// add main message panel
		mainPanel.add(buildMessagePanel(competitionInfo));

		// If IP address is passed,
		//   - Add a panel on the bottom to display the first login's info
		JComponent root = mainPanel;

		// Both an IP string that is not empty and a date are needed; if either is missing, the
		// details line is left out.
		if (!StringUtils.isEmpty(strIpAddr) && date != null) {
			JPanel parent = new JPanel();
			parent.setLayout(new BoxLayout(parent, BoxLayout.Y_AXIS));
			parent.add(root);
			parent.add(UiComponents.createWideGap());

			ConnectionStatus detailsLineTag = competitionType.detailsLineTag();

			// The details line shows hours, minutes and seconds first, then month, day, year and
			// time zone.
			SimpleDateFormat simpleDateFormat =
					new DatePartFormat("HH:mm:ss MM/dd/yyyy z");

			JLabel dataLabel = new JLabel(detailsLineTag.format(strIpAddr, simpleDateFormat.format(date)));
			// The text colour of the launcher's dialogs (disabled, the label was pale on the grey).
			dataLabel.setForeground(UIManager.getColor("ModernLaucherText.foreground"));

			JPanel morePanel = new JPanel(new BorderLayout());
			morePanel.add(dataLabel, BorderLayout.EAST);

			if (labelFont != null) {
				// The details text is two points smaller than the label font and always plain. For
				// example, a 12-point bold label font gives a 10-point plain font.
				Font f = labelFont.deriveFont((float) (labelFont.getSize() - 2));
				f = f.deriveFont(Font.PLAIN);
				dataLabel.setFont(f);
			}
			parent.add(morePanel);
			root = parent;
		}

		// The bottom inset is zero, unlike the 10-pixel insets on the other three sides.
		root.setBorder(new EmptyBorder(10, 10, 0, 10));
		setContentPane(root);

		pack();
		// continueButton is assigned in buildMessagePanel, so this line must follow the call that
		// builds the message panel.
		continueButton.requestFocusInWindow();

		StringUtils.register(this);
		// Modal: the call blocks until a button, Escape, or the window close button has disposed
		// the dialog.
		setVisible(true);

		Snoozer.submitDaemon(500, new RefreshTask(this));
	}

	private JPanel buildMessagePanel(CompetitionCallback competitionInfo) {
		CompetitionType competitionType = competitionInfo.getCompetitionType();
		JTextArea lblMessage = new JTextArea(competitionType.msgTag().getText());
		lblMessage.setEditable(false);
		lblMessage.setFocusable(false);
		lblMessage.setCursor(null);
		lblMessage.setOpaque(false);
		lblMessage.setBorder(null);
		lblMessage.setForeground(UIManager.getColor("ModernLaucherText.foreground"));

		if (labelFont != null) {
			lblMessage.setFont(
				new Font(
					labelFont.getName(),
					labelFont.getStyle(),
					AppContext.getDisplayFontSize()
				));
		}

		// This flag is passed to every button, along with its caption.
		boolean requiresReadOnlyLogin = (competitionType == CompetitionType.COMPETITION_WITH_READ_ONLY);
		CancelButton btnCancel = new CancelButton(this, competitionType.cancelCaptionTag(), requiresReadOnlyLogin,
			competitionInfo);
		continueButton = new ContinueButton(this, competitionType.continueLoginCaptionTag(),
			requiresReadOnlyLogin, competitionInfo);

		// Read-Only button
		JButton btnReadOnlyMode = null;
		// The read-only variant gets a third button that is placed above the continue and cancel
		// row.
		if (competitionType == CompetitionType.COMPETITION_WITH_READ_ONLY) {
			btnReadOnlyMode = new SwitchToRwButton(this, competitionType.swithROToRWLoginCaptionTag(),
				requiresReadOnlyLogin, competitionInfo);
		}
		JPanel pnlRightActions = new JPanel();
		{
			JComponent pnlContinue = pnlRightActions;

			pnlContinue.setLayout(new BoxLayout(pnlContinue, BoxLayout.Y_AXIS));

			if (btnReadOnlyMode != null) {
				// Centres the lone button horizontally in the vertical stack.
				btnReadOnlyMode.setAlignmentX(Component.CENTER_ALIGNMENT);
				pnlContinue.add(btnReadOnlyMode);
				pnlContinue.add(UiComponents.createDefaultGap());
			}

			JComponent panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			panel.add(continueButton);
			panel.add(UiComponents.createDefaultGap());
			panel.add(btnCancel);
			pnlContinue.add(panel);
		}

		// main panel
		JPanel pnlMain = new JPanel();
		{
			pnlMain.setLayout(new BoxLayout(pnlMain, BoxLayout.Y_AXIS));

			pnlMain.add(lblMessage);
			pnlMain.add(UiComponents.createWideGap());
			pnlMain.add(pnlRightActions);
		}
		return pnlMain;
	}

	/**
	 * Closes the dialog and tells the callback; the three buttons and the escape key and window
	 * close go through here.
	 */
	private static void close(JDialog dialog, Runnable choice) {
		// The dialog is hidden and disposed before the callback runs, so the callback never sees
		// it open.
		dialog.setVisible(false);
		dialog.dispose();
		choice.run();
	}

	private static class ContinueButton extends JButton {
		ContinueButton(final JDialog dialog, ConnectionStatus caption, boolean readOnly, final CompetitionCallback info) {
			super(caption.getText());
			// Continue keeps the login going despite the competing session.
			addActionListener(e -> close(dialog, info::onUserContinueLogin));
		}
	}

	private static class CancelButton extends JButton {
		CancelButton(final JDialog dialog, ConnectionStatus caption, boolean readOnly, final CompetitionCallback info) {
			super(caption.getText());
			// Cancel ends the login attempt.
			addActionListener(e -> close(dialog, info::onUserTerminateLogin));
		}
	}

	private static class SwitchToRwButton extends JButton {
		SwitchToRwButton(final JDialog dialog, ConnectionStatus caption, boolean readOnly, final CompetitionCallback info) {
			super(caption.getText());
			// Asks the callback to switch from read-only to read-write.
			addActionListener(e -> close(dialog, info::onUserSwitchedToRW));
		}
	}

	/** Escape cancels the login, as the cancel button does. */
	private static class EscapeAction extends javax.swing.AbstractAction {
		private final JDialog dialog;
		private final CompetitionCallback info;

		EscapeAction(JDialog dialog, CompetitionCallback info) {
			this.dialog = dialog;
			this.info = info;
		}

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
			close(dialog, info::onUserTerminateLogin);
		}
	}

	/** Closing the window cancels the login, as the cancel button does. */
	private static class CompetitionWindowListener extends java.awt.event.WindowAdapter {
		private final JDialog dialog;
		private final CompetitionCallback info;

		CompetitionWindowListener(JDialog dialog, CompetitionCallback info) {
			this.dialog = dialog;
			this.info = info;
		}

		@Override
		public void windowClosing(java.awt.event.WindowEvent e) {
			close(dialog, info::onUserTerminateLogin);
		}
	}

	/** Brings the dialog to the front again while it is still open. */
	private static class RefreshTask implements Runnable {
		private final JDialog dialog;

		RefreshTask(JDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void run() {
			// Work runs on the event dispatch thread; a dialog that is already hidden is left
			// alone.
			javax.swing.SwingUtilities.invokeLater(() -> {
				if (dialog.isVisible()) {
					dialog.toFront();
				}
			});
		}
	}
}
