/*
 * On acceptance, this untrusted-connection dialog sets the prompt context's modal flag, logs the
 * choice and adds the context owner's certificate to the shared trust store.
 */
package obtator.jconnection.ssl;

import java.awt.Window;

class ContinueLoginDialog extends UntrustedConnectionDialog {

	final PromptRunnable context;

	ContinueLoginDialog(PromptRunnable context, Window parentWindow, Exception verificationFailure) {
		super(parentWindow, verificationFailure);
		this.context = context;
	}

	/**
	 * Hook to allow the Dialog logic to remember the accepted exception.
	 */
	@Override
	protected void onSecurityExceptionAccepted() {
		context.modalFlag.set(true);
		SslSocketFactories.getLogger().info("User requested to continue login after SSL verification failure.");
		SslSocketFactories.getTrustStore().addTrusted(context.owner.getCertificate());
	}
}
