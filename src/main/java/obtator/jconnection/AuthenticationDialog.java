/*
 * Shows a modal login notice that lets the user continue, cancel, or quit the application. show
 * raises a static pending flag, builds the dialog and blocks in setVisible until a button hides
 * it. Continue clears two permanent-token flags, ends the challenge UI and hands the supplied task
 * to a LoginWorker background thread. Cancel ends the challenge UI and then either closes the
 * splash screen or refreshes the current connection. The cancel key binding does not cancel the
 * login; it ends the process.
 */
package obtator.jconnection;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import jutils.Marker;
import obtator.AppContext;
import obtator.feature.welcome.WelcomeDialogs;
import obtator.jauthentication.AuthenticationHandler;
import obtator.jauthentication.ChallengeUi;
import obtator.jclient.BaseLoginWindow;
import obtator.jutils.StateListener;
import obtator.jutils.StringUtils;
import obtator.jutils.thread.Snoozer;
import obtator.trader.common.LauncherImages;
import obtator.trader.common.UiComponents;
import obtator.trader.common.tag.CompetitionTags;

/**
 * Dialog to notify user when login started.
 */
public class AuthenticationDialog extends JDialog implements Marker, StateListener {

	/**
	 * Set in show and cleared in onContinue and onCancelLogin. Exit leaves it true. It is not
	 * volatile.
	 */
	private static boolean loginPending;

	/**
	 * Reports true from the start of show until the user picks continue or cancel; quitting
	 * through the cancel key binding never clears it.
	 */
	public static boolean isLoginPending() {
		return loginPending;
	}

	/**
	 * The flag is raised before the dialog is built, and the call returns only after the modal
	 * dialog is hidden.
	 */
	public static void show(Window window, Runnable runnable, ChallengeUi authenticator) {
		loginPending = true;
		new AuthenticationDialog(window, authenticator).buildDialog(runnable);
	}

	private final ChallengeUi authenticator;

	private AuthenticationDialog(Window window, ChallengeUi authenticator) {
		super(window);
		this.authenticator = authenticator;
	}

	private void buildDialog(Runnable runnable) {
		// Every begin here is paired with finish on the continue and cancel paths.
		authenticator.begin();

		setModal(true);
		setResizable(false);
		setAutoRequestFocus(false);
		// The window close button does nothing by itself; closing is left to the window listener
		// added below.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle(CompetitionTags.LOGIN_TITLE.getText());

		// This binding calls System.exit(0), so it ends the whole application rather than only
		// this login.
		UiComponents.bindCancelAction(this, (ActionListener) this::onExitClicked);
		addWindowListener(new AuthWindowListener(this));

		final JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));

		JPanel iconPanel = new JPanel(new BorderLayout());
		Icon icon = LauncherImages.WARNING.getIcon();
		iconPanel.add(new JLabel(icon), BorderLayout.NORTH);
		mainPanel.add(iconPanel);

		mainPanel.add(UiComponents.createDefaultGap());
		mainPanel.add(createContentPanel(runnable));

		mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		setContentPane(mainPanel);
		pack();

		// continueButton is assigned in createContentPanel, called above, so this line must stay
		// after it or it would throw a NullPointerException.
		continueButton.requestFocusInWindow();
		StringUtils.register(this);
		// Because the dialog is modal, setVisible below returns only after it is hidden, so this
		// call is scheduled before it.
		Snoozer.submitDaemon(500, this::toFront);
		setVisible(true);
	}

	/**
	 * Null until createContentPanel runs during buildDialog.
	 */
	private JButton continueButton;

	private JPanel createContentPanel(Runnable runnable) {
		String messageTag = CompetitionTags.LOGIN_MESSAGE.getText();
		JTextArea lblMessage = new JTextArea(messageTag);
		lblMessage.setEditable(false);
		lblMessage.setFocusable(false);
		// A null cursor makes the text area inherit its parent's cursor, so the text area does not
		// show a text cursor.
		lblMessage.setCursor(null);
		lblMessage.setOpaque(false);
		lblMessage.setBorder(null);

		Font labelFont = UIManager.getFont("Label.font");
		// Keeps the look-and-feel label font name and style but takes the size from the
		// application's display setting.
		lblMessage.setFont(
			new Font(
				labelFont.getName(),
				labelFont.getStyle(),
				AppContext.getDisplayFontSize()
			));

		JButton btnCancel = new JButton(CompetitionTags.CANCEL_CAPTION.getText());
		btnCancel.addActionListener(this::onCancelClicked);

		continueButton = new JButton(CompetitionTags.CONTINUE_CAPTION.getText());

		BaseLoginWindow.getInstance().styleSecondaryButton(btnCancel);
		BaseLoginWindow.getInstance().styleSecondaryButton(continueButton);
		// The lambda carries the caller's task through to onContinue, which starts it only after
		// the dialog is gone.
		continueButton.addActionListener(event -> onContinue(runnable, event));

		// bottom row panel
		JPanel pnlRightActions = new JPanel();
		{
			JComponent pnlContinue = pnlRightActions;
			pnlContinue.setLayout(new BoxLayout(pnlContinue, BoxLayout.Y_AXIS));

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

	private void onExitApplication() {
		System.exit(0);
	}

	/**
	 * With no current connection, cancelling closes the dialog and the splash screen.
	 */
	private void onCancelLogin() {
		// The flag is cleared and the window disposed before finish, so the dialog is already
		// closed when the challenge UI ends.
		loginPending = false;
		this.dispose();
		authenticator.finish();
		Connection connection = ConnectionRegistry.getCurrent();
		// Without a current connection, there is nothing to refresh.
		if (connection == null) {
			WelcomeDialogs.getInstance().closeSplashScreen();
			return;
		}
		connection.refresh();
	}

	@Override
	public void onStateChanged(boolean active) {
	}

	@Override
	public void dispose() {
		// Hiding first makes the blocked setVisible call in buildDialog return before the window
		// is released.
		setVisible(false);
		super.dispose();
	}

	private void onContinue(Runnable action, ActionEvent evt) {
		// Both permanent-token flags are reset before the login task starts, so the task sees them
		// as false.
		AuthenticationHandler.setPermTokenRequested(false);
		AuthenticationHandler.setPermTokenForced(false);
		loginPending = false;
		this.dispose();

		authenticator.finish();
		// The task runs off the event dispatch thread; the dialog has already been disposed by
		// then.
		new LoginWorker(this, action).execute();
	}

	private void onCancelClicked(ActionEvent evt) {
		this.onCancelLogin();
	}

	private void onExitClicked(ActionEvent evt) {
		this.onExitApplication();
	}

	/**
	 * Gives package code access to the same process exit that the cancel key binding triggers.
	 */
	static void exitFrom(AuthenticationDialog w) {
		w.onExitApplication();
	}
}
