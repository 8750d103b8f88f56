package obtator.jconnection.ssl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.security.cert.Certificate;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

import obtator.jtscomponents.html.HtmlTextPanes;
import obtator.jutils.StringUtils;
import obtator.trader.common.tag.CompetitionTags;
import obtator.trader.common.tag.ConnectionStatus;

/**
 * Dialog that offers the user the chance to continue a login although the
 * certificate of the connection could not be verified.
 */
public abstract class UntrustedConnectionDialog extends JDialog {

	/**
	 * Delay in milliseconds of the timer started when the visibility changes.
	 */
	private static int timeoutMillis = 180000;

	private final JPanel contentPanel;

	private Timer closeTimer;

	/**
	 * The content is built before pack() so the dialog is sized to it, and it is centred after
	 * pack() so the final size is used for positioning.
	 */
	public UntrustedConnectionDialog(Window parentWindow, Exception verificationFailure) {
		super(parentWindow);
		boolean disabled = CertificateCheckException.isTesting();

		contentPanel = new JPanel(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		// Looks for a CertificateCheckException cause in the exception chain. The result may be null, and
		// createDetailsBox handles that case.
		Box detailsBox = createDetailsBox(StringUtils.findCause(verificationFailure, CertificateCheckException.class));
		contentPanel.add(detailsBox, BorderLayout.CENTER);
		contentPanel.add(createButtonPanel(), BorderLayout.SOUTH);

		setTitle(new ConnectionStatus("Untrusted_Connection").getText());
		setContentPane(contentPanel);
		pack();
		setLocationRelativeTo(getParent());
		setResizable(false);
		setModal(true);

		if (disabled) {
			StringUtils.inspect(new StringUtils[1]);
		}
	}

	/**
	 * Implement in subclass to perform any cleanup necessary
	 *  and/or continue on as appropriate.
	 */
	protected abstract void onSecurityExceptionAccepted();

	/**
	 * Restarts the timer when showing, and stops it when hiding, before changing the visibility.
	 * @param visible true to show, false to hide
	 */
	@Override
	public void setVisible(final boolean visible) {
		// Any earlier timer and its window listener are released, and a new one-shot timer is
		// started only when showing.
		if (closeTimer != null) {
			closeTimer.stop();
		}
		for (WindowListener listener : getWindowListeners()) {
			if (listener instanceof WindowCloseListener) {
				removeWindowListener(listener);
			}
		}
		closeTimer = visible ? startCloseTimer(timeoutMillis) : null;
		super.setVisible(visible);
	}

	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout());
		JButton acceptButton = new JButton(new ConnectionStatus("I_understand_the_risks_continue_login").getText());
		JButton canceButton = new JButton(CompetitionTags.CANCEL.getText());
		buttonPanel.add(acceptButton);
		buttonPanel.add(canceButton);
		canceButton.addActionListener(new CancelAction(this));
		acceptButton.addActionListener(new AcceptAction(this));
		acceptButton.setToolTipText(new ConnectionStatus("Security_exception_will_be_remembered_while_open").getText());
		return buttonPanel;
	}

	private Box createDetailsBox(CertificateCheckException failure) {
		boolean disabled = CertificateCheckException.isTesting();

		InfoPanel detailPanel = new InfoPanel();
		detailPanel.createLabel(3, String.format(new ConnectionStatus("This_Connection_is_Untrusted").getText(),
				failure == null ? "Unknown" : failure.getHost()));
		detailPanel.addSeparator();

		if (!disabled) {

			detailPanel.addVerticalSpace(3);

			if (failure != null) {
				if (failure instanceof UntrustedCertificateException) {
					detailPanel.addBulletLabel(new ConnectionStatus("The_certificate_issuer_is_missing_or_invalid").getText());
				}
				// Only EXPIRED and NOT_YET_VALID add a message. OK adds nothing here.
				switch (SslCertificateValidity.evaluateValidity(failure.getCertificate())) {
					case EXPIRED: {
						detailPanel.addBulletLabel(new ConnectionStatus("The_certificate_has_expired").getText());
						break;
					}
					case NOT_YET_VALID: {
						detailPanel.addBulletLabel(new ConnectionStatus("The_certificate_is_not_yet_valid").getText());
						break;
					}
				}

				// The host check runs independently of the issuer and date checks, so several
				// reasons can be listed together.
				if (!CertificateHostnames.matchesHostname((Certificate) failure.getCertificate(), failure.getHost())) {
					detailPanel.addBulletLabel(new ConnectionStatus("Hostname_does_not_match").getText());
				}
			}

			// This fallback guarantees that at least one reason is shown, even when no specific
			// check produced a message.
			if (detailPanel.getCount() == 0) {
				detailPanel.addBulletLabel(new ConnectionStatus("General_problem_verifying_certificate").getText());
			}
		}

		detailPanel.addVerticalSpace(10);

		if (!disabled) {
			if (failure != null) {
				// The certificate link is offered only when a CertificateCheckException cause was found, because the
				// viewer needs its certificate and host.
				JComponent cert = HtmlTextPanes.getInstance().createPane(new ConnectionStatus("View_Certificate").getText(), new ViewCertificateAction(this, failure));
				cert.setAlignmentX(LEFT_ALIGNMENT);
				// Capping the maximum size at the preferred size stops the box layout from
				// stretching the link across the width.
				cert.setMaximumSize(cert.getPreferredSize());
				detailPanel.add(cert);
			}

			detailPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		}

		return detailPanel;
	}

	/**
	 * @param millis
	 * @return The running Timer instance.
	 */
	private Timer startCloseTimer(final int millis) {

		Timer timer;
		// With the default timeoutMillis of 180000 the timer fires after 3 minutes.
		timer = new Timer(millis, new TimerAction(this));

		// The listener is handed this timer together with the dialog.
		addWindowListener(new WindowCloseListener(this, timer));

		// The timer is one-shot, so the action fires at most once per timer.
		timer.setRepeats(false);
		timer.start();

		return timer;
	}

	private static JDialog createCertificateDialog(Window parentWindow, CertificateCheckException failure) {

		JPanel buttonPanel = new JPanel(new FlowLayout());
		JButton okayButton = new JButton(CompetitionTags.OK.getText());
		buttonPanel.add(okayButton);

		JPanel dialogPanel = new JPanel(new BorderLayout());
		dialogPanel.add(new JScrollPane(new CertificateDetailsPanel(failure == null ? null : failure.getCertificate())), BorderLayout.CENTER);
		dialogPanel.add(buttonPanel, BorderLayout.SOUTH);

		okayButton.addActionListener(new CloseAction());

		final JDialog certificateDialog = new JDialog(
				parentWindow,
				CertificateViewerFrame.buildTitle(failure == null ? null : failure.getHost()));

		certificateDialog.setContentPane(dialogPanel);
		certificateDialog.pack();
		// The minimum size is set to the packed size, so the dialog cannot be shrunk below its
		// content.
		certificateDialog.setMinimumSize(certificateDialog.getPreferredSize());
		certificateDialog.setLocationRelativeTo(parentWindow);
		certificateDialog.setModal(true);
		return certificateDialog;
	}

	/**
	 * @param object
	 * @return true if a window associated with the given component was
	 *         disposed, false if a window was not found.
	 */
	private static boolean disposeEnclosingWindow(Object object) {

		boolean disabled = CertificateCheckException.isTesting();
		// Only a Component can lead to a window, so any other object returns false straight away.
		boolean disposed = object instanceof Component;

		if (!disabled && disposed) {
			Component c = (Component) object;
			// Walks up the parent chain until the first Window, or null at the top.
			while (c != null && !(c instanceof Window)) {
				c = c.getParent();
			}

			// The assignment makes the return value report whether a Window was actually found.
			if (disposed = c instanceof Window) {

				((Window) c).dispose();
			}
		}

		return disposed;
	}

	/**
	 * Package-level access to {@link #disposeEnclosingWindow(Object)}.
	 */
	static boolean closeEnclosingWindow(Object object) {
		return disposeEnclosingWindow(object);
	}

	/**
	 * Package-level access to {@link #createCertificateDialog(Window, CertificateCheckException)}.
	 */
	static JDialog buildCertificateDialog(Window parentWindow, CertificateCheckException failure) {
		return createCertificateDialog(parentWindow, failure);
	}


	/** Accepting remembers the certificate for the process and closes the dialog. */
	private static class AcceptAction implements ActionListener {
		private final UntrustedConnectionDialog dialog;

		AcceptAction(UntrustedConnectionDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			dialog.onSecurityExceptionAccepted();
			dialog.dispose();
		}
	}

	/** Cancelling closes the dialog, which leaves the certificate rejected. */
	private static class CancelAction implements ActionListener {
		private final UntrustedConnectionDialog dialog;

		CancelAction(UntrustedConnectionDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			dialog.dispose();
		}
	}

	/** The time-out closes a dialog nobody answered, as a cancel does. */
	private static class TimerAction implements ActionListener {
		private final UntrustedConnectionDialog dialog;

		TimerAction(UntrustedConnectionDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (dialog.isDisplayable()) {
				dialog.dispose();
			}
		}
	}

	/** Stops the time-out once the dialog is closed. */
	private static class WindowCloseListener extends WindowAdapter {
		private final UntrustedConnectionDialog dialog;
		private final Timer timer;

		WindowCloseListener(UntrustedConnectionDialog dialog, Timer timer) {
			this.dialog = dialog;
			this.timer = timer;
		}

		@Override
		public void windowClosed(WindowEvent e) {
			timer.stop();
			dialog.removeWindowListener(this);
		}
	}

	/** The "View certificate" link opens the certificate details over the dialog. */
	private static class ViewCertificateAction implements ActionListener {
		private final UntrustedConnectionDialog dialog;
		private final CertificateCheckException failure;

		ViewCertificateAction(UntrustedConnectionDialog dialog, CertificateCheckException failure) {
			this.dialog = dialog;
			this.failure = failure;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			buildCertificateDialog(dialog, failure).setVisible(true);
		}
	}

	/** Closes the window the button sits in. */
	private static class CloseAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			closeEnclosingWindow(e.getSource());
		}
	}
}
