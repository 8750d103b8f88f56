/*
 * Asks the user for a second-factor security code and sends it on through the AuthListener. run
 * schedules runBody with SwingUtils.invokeOn on the active window, and requestOtp then builds an
 * ImageDialogBuilder from the AuthSession and shows one of three dialogs: an SmsCodeDialog, an
 * asynchronously displayed WindowState, or a blocking challenge dialog. Whichever way the answer
 * arrives, it ends in onResponse, which completes, starts a read-only login, asks for a delivery
 * method, retries, or submits the code. requestDeliveryMethod lets the user pick another OTP
 * delivery method and sends a subtype 4 message.
 */
package obtator.jauthentication;

import java.awt.Window;
import java.util.concurrent.CompletableFuture;

import javax.swing.SwingUtilities;

import obtator.jclient.LoginDialog;
import obtator.jclient.readonly.ReadOnlyChecker;
import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;
import obtator.jutils.WindowState;
import obtator.trader.common.tag.CompetitionTags;
import obtator.trader.common.url.MiscUrls;

class OtpDeliveryTask implements Runnable {
    /**
     * Retry number passed unchanged to onRetry, onAuthStep and performReadOnlyLogin.
     */
    private final int attempt;
    private final AuthListener credentials;
    private final ChallengeUi ui;
    private final Dispatcher callback;
    private final AuthSession settings;
    /**
     * Security code message received earlier; when it is null, cancel stays off, no
     * delivery-method check runs, and a locked response is not routed to requestDeliveryMethod.
     */
    private final SecurityCodeMessage otpData;

    /**
     * The result decides whether the dialog shows its header.
     */
    private boolean isReadOnly() {
        return ReadOnlyChecker.canPerformReadOnlyLogin(callback);
    }

    public OtpDeliveryTask(final int retryNum, final AuthListener credentials, final ChallengeUi ui,
            final Dispatcher callback, final AuthSession competition, final SecurityCodeMessage otpData) {
        this.attempt = retryNum;
        this.credentials = credentials;
        this.ui = ui;
        this.callback = callback;
        this.settings = competition;
        this.otpData = otpData;
    }

    @Override
    public void run() {
        // A failure while scheduling is logged and does not propagate out of run.
        try {
            SwingUtils.invokeOn(SwingUtils.getActiveWindow(), new DeliveryRunner(this));
        } catch (Exception e) {
            AppLog.logErrorThrowable(e);
        }
    }

    private void requestOtp() {
        try {
            final int softTokenState = settings.getSoftTokenState();
            final int tokenIndex = settings.getTokenIndex();
            // the token index is only sent from mode 36 on
            final String factor = settings.getMode() >= 36 ? (tokenIndex != 0 ? String.valueOf(tokenIndex) : "") : null;
            final SecurityCodeMessage otpMessage = new SecurityCodeMessage(1, factor);
            // Cancel is offered only when otpData exists and the session is done, and it is
            // withdrawn again when no media are supported.
            boolean allowCancel = false;
            if (otpData != null) {
                allowCancel = settings.isDone();
                if (allowCancel) {
                    int deliveryMethod = SecurityCodeMessage.deliveryMethodOf(otpData);
                    // no delivery method chosen yet
                    if (deliveryMethod == Integer.MAX_VALUE) {
                        deliveryMethod = SecurityCodeMessage.DeliveryMethod.SMS.code();
                    }
                    // The sequence acts as a bit set of supported methods: 0 means none, and a
                    // method code sharing no bits with it is unsupported, e.g. sequence 6 and code
                    // 1 give 6 & 1 = 0.
                    if (SecurityCodeMessage.sequenceOf(otpData) == 0) {
                        allowCancel = false;
                        AppLog.logInfo("OTP delivery has NO supported media");
                    } else if ((deliveryMethod & SecurityCodeMessage.sequenceOf(otpData)) == 0) {
                        // the current method is not supported, let the user pick another one
                        requestDeliveryMethod(otpMessage);
                        return;
                    }
                }
            }

            // Both flags come from Channel.matches on the soft token state and index; multiFactor
            // selects the full-screen dialog, and either flag hides the code-help link.
            final boolean multiFactor = Channel.TYPE_4_SUB2.matches(softTokenState, tokenIndex);
            final boolean persistent = Channel.TYPE_4.matches(softTokenState, tokenIndex);

            final MiscUrls linkUrl = multiFactor || persistent ? null : MiscUrls.CODE_HELP;
            final boolean readOnly = isReadOnly();
            final ImageDialogBuilder dialogProps = new ImageDialogBuilder()
                    .withShowHeader(readOnly).withAllowCancel(allowCancel)
                    .withShowSmsCode(settings.hasExactlyOneAuthType()).withDevices(settings.getAuthTypes())
                    .withFullScreen(multiFactor)
                    .withAccount(CompetitionTags.SECOND_FACTOR_AUTH);
            // Awaiting approval is set only for multi-factor sessions that do not have exactly one
            // auth type.
            if (callback != null)
                callback.setAwaitingApproval(!settings.hasExactlyOneAuthType() && multiFactor);

            Window winParent = SwingUtils.getActiveWindow();
            // Multi-factor over a LoginDialog uses SmsCodeDialog: an async dialog's result is
            // awaited on StringUtils.EXECUTOR, otherwise showAndGetResult blocks until it has one.
            if (multiFactor && winParent instanceof LoginDialog) {
                final SmsCodeDialog dialog = SmsCodeDialog.create(winParent, dialogProps);
                if (dialog.isAsync()) {
                    CompletableFuture.runAsync(() -> waitForResult(dialog, otpMessage), StringUtils.EXECUTOR);
                } else {
                    onResponse(dialog.showAndGetResult(), otpMessage);
                }
                return;
            }
            final String title = CompetitionTags.ENTER_MOBILE_AUTHENTICATOR_APP_CODE.text();
            AuthResponse response;
            if (winParent instanceof LoginDialog) {
                final WindowState state = SwingUtils.createWindowState(winParent, title, null, false, dialogProps.isClosable(), dialogProps);
                // Each whenComplete stage runs even if an earlier one failed: readResult first,
                // then onResponse on the event thread, and error reporting last.
                CompletableFuture.runAsync(state::onDisplayed, StringUtils.EXECUTOR)
                    .whenComplete((v, t) -> finishQuietly(state, v, t))
                    .whenComplete((v, t) -> onRunComplete(state, otpMessage, v, t))
                    .whenComplete(AppLog::reportError);
                return;
            } else {
                // Any parent that is not a LoginDialog gets a blocking challenge dialog, the only
                // path that uses linkUrl.
                response = SwingUtils.showChallengeDialog(winParent, title, linkUrl, false, dialogProps.isClosable(), dialogProps);
            }
            onResponse(response, otpMessage);
        } catch (Exception ex) {
            // Any failure while building or showing a dialog is logged and not rethrown.
            AppLog.logErrorThrowable(ex);
        }
    }

    /**
     * Checks the response in a fixed order: null or auto-login, then silent, then locked, then
     * legacy version, and only otherwise submits the code.
     */
    public void onResponse(final AuthResponse response, final SecurityCodeMessage otpMessage) {
        // A null response completes authentication; an auto-login response completes it only when
        // remember-me is not set.
        if (response == null || response.isAutoLogin()) {
            if (response == null || !response.isRememberMe()) {
                credentials.onAuthComplete();
            }
        } else if (response.isSilent()) {
            ReadOnlyChecker.performReadOnlyLogin(callback, settings, credentials, ui,
                    attempt);
        } else if (response.isLocked() && otpData != null) {
            requestDeliveryMethod(otpMessage);
        } else if (response.isLegacyVersion()) {
            ui.stopProgress();
            credentials.onRetry(attempt);
        } else {
            String label = response.getLabel();
            // Only a masked placeholder is logged, never the code itself.
            AppLog.logInfo("Security code: ***");

            // A null label is sent as an empty token.
            otpMessage.setToken(label != null ? label : "");
            ui.startProgress();
            credentials.onAuthStep(attempt, otpMessage);
        }
    }

    private void requestDeliveryMethod(final SecurityCodeMessage otpMessage) {
        // Progress stops while the user chooses and restarts just before the step is sent.
        ui.stopProgress();
        final String optionsDesc = SecurityCodeMessage.nonceOf(otpData);
        final int sequence = SecurityCodeMessage.sequenceOf(otpData);
        final AuthResponse method = SwingUtils.showDeliveryMethodDialog(SwingUtils.getActiveWindow(), optionsDesc, sequence);

        // Falls back to SMS unless the chosen label equals a DeliveryMethod name, compared
        // ignoring case.
        int deliveryMethod = SecurityCodeMessage.DeliveryMethod.SMS.code();
        for (SecurityCodeMessage.DeliveryMethod d : SecurityCodeMessage.DeliveryMethod.values()) {
            if (d.name().equalsIgnoreCase(method.getLabel()))
                deliveryMethod = d.code();
        }
        AppLog.logInfo("Request OTP Delivery Method: " + deliveryMethod);

        // The outgoing message gets subtype 4 instead of the 1 it was created with, and the chosen
        // method is written to both it and otpData so otpData reflects the choice too.
        otpMessage.setSubtype(4);
        SecurityCodeMessage.applyDeliveryMethod(otpMessage, deliveryMethod);
        SecurityCodeMessage.applyDeliveryMethod(otpData, deliveryMethod);
        ui.startProgress();
        credentials.onAuthStep(attempt, otpMessage);
    }

    /**
     * Ignores how the display stage ended and always moves delivery of the result to the event
     * thread.
     */
    private void onRunComplete(WindowState state, SecurityCodeMessage otpMessage, Void v, Throwable t) {
        SwingUtilities.invokeLater(() -> deliver(state, otpMessage));
    }

    private void deliver(WindowState state, SecurityCodeMessage otpMessage) {
        onResponse(state.getResult(), otpMessage);
    }

    /**
     * Reads the dialog result even when the display stage failed.
     */
    private static void finishQuietly(WindowState state, Void v, Throwable t) {
        state.readResult();
    }

    /**
     * Runs on StringUtils.EXECUTOR and only attaches callbacks; a failed future yields a null
     * response, which onResponse treats as completion.
     */
    private void waitForResult(SmsCodeDialog dialog, SecurityCodeMessage otpMessage) {
        dialog.getResultFuture()
            .whenComplete((v, t) -> onAuthResult(otpMessage, v, t))
            .whenComplete(AppLog::reportError);
    }

    private void onAuthResult(SecurityCodeMessage otpMessage, AuthResponse v, Throwable t) {
        SwingUtilities.invokeLater(() -> handleResult(v, otpMessage));
    }

    private void handleResult(AuthResponse v, SecurityCodeMessage otpMessage) {
        onResponse(v, otpMessage);
    }

    /**
     * Static entry used by DeliveryRunner, so requestOtp runs where SwingUtils.invokeOn schedules
     * it.
     */
    static void runBody(OtpDeliveryTask task) {
        task.requestOtp();
    }
}
