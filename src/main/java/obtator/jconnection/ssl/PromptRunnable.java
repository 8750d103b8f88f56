/*
 * Shows a modal ContinueLoginDialog for a failed certificate check over WelcomeDialogs' owner
 * frame, so run blocks until the dialog closes; the dialog receives this runnable and so can reach
 * owner and modalFlag.
 */
package obtator.jconnection.ssl;

import java.util.concurrent.atomic.AtomicBoolean;

import obtator.feature.welcome.WelcomeDialogs;

final class PromptRunnable implements Runnable {

	final CertificateCheckException owner;
	final AtomicBoolean modalFlag;

	PromptRunnable(final CertificateCheckException owner, final AtomicBoolean flag) {
		this.owner = owner;
		this.modalFlag = flag;
	}

	@Override
	public void run() {
		UntrustedConnectionDialog yesNoDialog = new ContinueLoginDialog(this,
				WelcomeDialogs.getOwnerFrame(), this.owner);
		yesNoDialog.setModal(true);
		yesNoDialog.setVisible(true);
	}
}
