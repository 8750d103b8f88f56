/*
 * Shows an image login challenge in a Swing dialog and turns the user's answer into the next
 * authentication step. run posts an EdtRunnable to the active window's UI thread, and
 * invokeShowLoginImage is the static way in to the private showLoginImage. showLoginImage decodes
 * the session's image bytes and either builds a dialog or swaps the image in the one already
 * showing. It then reads the answer at once, or, for an async dialog, requests it on
 * StringUtils.EXECUTOR and hops back to the UI thread through invokeLater. Every answer ends in
 * handleResponse, which reports completion, starts a read-only login, asks for a retry, or
 * forwards the answer's label to the listener.
 */
package obtator.jauthentication;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import obtator.jclient.readonly.ReadOnlyChecker;
import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;

class ImageChallengeTask implements Runnable {
	private final int requestId;
	final ImageChallengeMessage session;
	private final AuthListener responseHandler;
	private final AuthSession config;
	private final ChallengeUi callback;
	private final Dispatcher credentials;

	/**
	 * Decides only whether the dialog shows its header.
	 */
	private boolean isReadOnly() {
		return ReadOnlyChecker.canPerformReadOnlyLogin(credentials);
	}

	public ImageChallengeTask(ImageChallengeMessage session, int requestId, AuthSession cfg, AuthListener responseHandler, ChallengeUi callback,
			Dispatcher credentials) {
		this.requestId = requestId;
		this.session = session;
		this.config = cfg;
		this.responseHandler = responseHandler;
		this.callback = callback;
		this.credentials = credentials;
	}

	public void run() {
		try {
			// A failure to post the work is logged and swallowed, so the thread running this task
			// keeps going.
			SwingUtils.invokeOn(SwingUtils.getActiveWindow(), new EdtRunnable(this));
		} catch (Exception e) {
			AppLog.logErrorThrowable(e);
		}
	}

	private void showLoginImage() {
		// Read once: when it is off, the dialog kept on the session is reused and its answer is
		// read synchronously.
		boolean flag = Flags.enabled();
		try {
			BufferedImage imga = ImageIO
					.read(new ByteArrayInputStream(this.session.getImageBytes()));
			Window dlgOwner = SwingUtils.getActiveWindow();
			ImageChallengeDialog dialog = ImageChallengeMessage.getDialog(this.session);
			// A new dialog is only built when none is showing; otherwise the image is replaced
			if (flag && (dialog == null || !dialog.isVisible())) {
				ImageDialogBuilder b = (new ImageDialogBuilder())
						.withQrImage(imga)
						.withUsername(StringUtils.getInstance().getResources().getTitle())
						.withShowHeader(this.isReadOnly())
						.withShowSmsCode(this.config.hasExactlyOneAuthType())
						.withDevices(this.config.getAuthTypes());
				ImageChallengeMessage.setDialog(this.session, ImageChallengeDialog.create(dlgOwner, b));
			} else {
				ImageChallengeMessage.getDialog(this.session).setImage(imga);
			}

			// The async path returns at once; handleResponse runs later on the UI thread through
			// onResponseComplete.
			if (flag && ImageChallengeMessage.getDialog(this.session).isAsync()) {
				CompletableFuture
						.runAsync(
								() -> {
									this.sendRequest();
								}, StringUtils.EXECUTOR);
				return;
			}

			this.handleResponse(ImageChallengeMessage.getDialog(this.session).getResponse());
		} catch (Exception e) {
			AppLog.logErrorThrowable(e);
		}
	}

	private void handleResponse(AuthResponse response) {
		boolean flag = Flags.inverted();
		// In the normal mode, a null or auto-login answer ends in onAuthComplete unless it asks to
		// be remembered. A silent answer starts a read-only login, and a legacy answer asks for a
		// retry. Any other answer falls through and is forwarded.
		if (!flag) {
			if (response == null || response.isAutoLogin()) {
				if (response != null && response.isRememberMe()) {
					return;
				}

				this.responseHandler.onAuthComplete();
				return;
			}

			if (response.isSilent()) {
				ReadOnlyChecker.performReadOnlyLogin(this.credentials, this.config,
						this.responseHandler, this.callback, this.requestId);
				return;
			}

			if (response.isLegacyVersion()) {
				this.responseHandler.onRetry(this.requestId);
				return;
			}
		} else {
			if (response.isRememberMe()) {
				return;
			}

			this.responseHandler.onAuthComplete();
			if (response.isSilent()) {
				this.responseHandler.onRetry(this.requestId);
			}
		}

		String challenge = response.getLabel();
		AppLog.logInfo("Response: ***");
		// A missing label is sent as an empty string in the normal mode only.
		if (!flag && challenge == null) {
			challenge = "";
		}

		// The answer travels in a new ImageChallengeMessage built with 3, not in this.session.
		ImageChallengeMessage session = new ImageChallengeMessage(3);
		session.setResponse(challenge);
		// The UI callback is closed before the listener hears of the next step.
		this.callback.close();
		this.responseHandler.onAuthStep(this.requestId, session);
	}

	private void sendRequest() {
		// If the request completes exceptionally, whenComplete passes a null response, which in
		// the normal mode ends as onAuthComplete.
		ImageChallengeMessage.getDialog(this.session).requestResponse().whenComplete(this::onResponseComplete).whenComplete(AppLog::reportError);
	}

	private void onResponseComplete(AuthResponse response, Throwable throwable) {
		SwingUtilities.invokeLater(() -> {
			this.handleResponseOnEdt(response);
		});
	}

	private void handleResponseOnEdt(AuthResponse response) {
		this.handleResponse(response);
	}

	static void invokeShowLoginImage(ImageChallengeTask task) {
		task.showLoginImage();
	}

	private static Exception wrapException(Exception exception) {
		return exception;
	}
}
