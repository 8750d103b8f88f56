/*
 * Shows a second-factor challenge prompt and turns the user's answer into listener callbacks.
 * run() passes a FlowRunner to SwingUtils.invokeOn with the active window, and FlowRunner calls
 * back into runChallenge through runFlow. runChallenge configures an ImageDialogBuilder from the
 * request and the session. It then shows exactly one of three prompts: an SMS login dialog, a
 * WindowState query over a ClientFrame, or a blocking challenge dialog. Every route ends in
 * handleResponse; the asynchronous routes first return to the Swing event thread through
 * SwingUtilities.invokeLater.
 */
package obtator.jauthentication;

import java.awt.Component;
import java.awt.Window;
import java.util.concurrent.CompletableFuture;

import javax.swing.SwingUtilities;

import obtator.autoupdate.InstallerType;
import obtator.jclient.ClientFrame;
import obtator.jclient.LoginUser;
import obtator.jclient.readonly.ReadOnlyChecker;
import obtator.ji18n.Localizer;
import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;
import obtator.jutils.WindowState;
import obtator.trader.common.url.MiscUrls;

class ChallengeTask
implements Runnable {
    /**
     * Package-visible, unlike the other fields; runChallenge reads the account, response and SMS
     * flag from this message.
     */
    final ChallengeResponseMessage request;
    /**
     * Passed unchanged to every listener call and to the read-only login, so each step is tied to
     * the same request.
     */
    private final int requestId;
    private final AuthSession state;
    private final AuthListener listener;
    private final ChallengeUi view;
    private final Dispatcher settings;

    private boolean isReadOnly() {
        return ReadOnlyChecker.canPerformReadOnlyLogin(this.settings);
    }

    public ChallengeTask(ChallengeResponseMessage message, int n, AuthSession secondFactorState, AuthListener listener, ChallengeUi ui, Dispatcher dispatcher) {
        this.request = message;
        this.requestId = n;
        this.state = secondFactorState;
        this.listener = listener;
        this.view = ui;
        this.settings = dispatcher;
    }

    @Override
    public void run() {
        try {
            // The flow is not run directly on the calling thread; an exception from scheduling it
            // is logged and not rethrown.
            SwingUtils.invokeOn(SwingUtils.getActiveWindow(), new FlowRunner(this));
        } catch (Exception exception) {
            AppLog.logErrorThrowable(exception);
        }
    }

    private void runChallenge() {
        try {
            // six characters once spaces are removed
            boolean sixCharChallenge = AppLog.isNotEmpty(ChallengeResponseMessage.getAccount(this.request))
                    && AppLog.notNull(ChallengeResponseMessage.getAccount(this.request)).replaceAll(" ", "").length() == 6;
            // A token index of 2 forces the compact layout and also sets the current login user
            // below.
            boolean tokenIndexTwo = this.state.getTokenIndex() == 2;
            // Example: the account "123 456" strips to "123456", which has length 6, so compact is
            // true even when the token index is not 2.
            boolean compact = sixCharChallenge || tokenIndexTwo;
            // Title used only by the ClientFrame branch and the plain-dialog branch; the SMS
            // dialog takes its text from the builder.
            String string = Localizer.translate("Challenge") + ": " + ChallengeResponseMessage.getAccount(this.request);
            if (tokenIndexTwo) {
                StringUtils.getInstance().getSettings().setLoginUser(LoginUser.CURRENT);
            }
            boolean ulAuth = Channel.UL.matches(this.state.getSoftTokenState(), this.state.getTokenIndex());
            // The header appears only when a read-only login is possible, and the SMS-code option
            // appears only when the session has exactly one auth type.
            ImageDialogBuilder builder = new ImageDialogBuilder().withShowHeader(this.isReadOnly()).withShowSmsCode(this.state.hasExactlyOneAuthType()).withDevices(this.state.getAuthTypes()).withToken(ChallengeResponseMessage.getResponse(this.request)).withUsername(ChallengeResponseMessage.getAccount(this.request));
            // branding is shown only for non-white-labeled installs outside the UL flow
            builder = builder.withWhiteLabelBranding(!InstallerType.getInstance().isInstall4jWhiteLabeled() && !ulAuth);
            // In the UL flow the attempt count, retry limit and timeout are all set to 4.
            if (ulAuth) {
                builder.withMaxAttempts(4);
                builder.withRetryLimit(4);
                builder.withTimeoutSeconds(4);
            }
            Window window = SwingUtils.getActiveWindow();
            boolean dsaViaSms = ChallengeResponseMessage.isDsaViaSms(this.request);
            // The SMS dialog is used when SMS delivery coincides with the compact layout, or
            // whenever the builder holds a non-empty token. Example: SMS delivery is true, compact
            // is false and the token is non-empty, so the dialog is created with its last argument
            // true.
            if (dsaViaSms && compact || StringUtils.isNotEmpty(builder.getToken())) {
                SmsLoginDialog smsLoginDialog = SmsLoginDialog.create(window, builder, !(dsaViaSms && compact));
                // An asynchronous dialog is awaited on StringUtils.EXECUTOR so this thread is not
                // blocked; otherwise its response is handled at once.
                if (smsLoginDialog.isAsync()) {
                    CompletableFuture.runAsync(() -> this.awaitResponse(smsLoginDialog), StringUtils.EXECUTOR);
                } else {
                    this.handleResponse(smsLoginDialog.getResponse());
                }
                return;
            }
            // A null window fails this instanceof test and falls through to the blocking dialog.
            if (window instanceof ClientFrame) {
                WindowState windowState = SwingUtils.createWindowState(window, string, MiscUrls.CHALLENGE_HELP, compact, builder.isClosable(), builder);
                // Each stage uses whenComplete, so readResult and then handleResponse on the event
                // thread still run if onDisplayed throws; the last stage reports any error.
                CompletableFuture.runAsync(() -> ChallengeTask.runQuery(windowState), StringUtils.EXECUTOR).whenComplete((result, error) -> ChallengeTask.finishQuery(windowState, result, error)).whenComplete((result, error) -> this.handleCompletion(windowState, result, error)).whenComplete(AppLog::reportError);
                return;
            }
            this.handleResponse(SwingUtils.showChallengeDialog((Component) window, string, MiscUrls.CHALLENGE_HELP, compact, builder.isClosable(), builder));
        } catch (Exception exception) {
            AppLog.logErrorThrowable(exception);
        }
    }

    /**
     * The checks run in order, so a response with several flags set takes the first matching
     * branch. A null response, or an auto-login response without remember-me, completes
     * authentication; an auto-login response with remember-me does nothing.
     */
    public void handleResponse(AuthResponse authResponse) {
        if (authResponse == null || authResponse.isAutoLogin()) {
            if (authResponse != null && authResponse.isRememberMe()) {
                return;
            }
            this.listener.onAuthComplete();
            return;
        }
        if (authResponse.isSilent()) {
            ReadOnlyChecker.performReadOnlyLogin(this.settings, this.state, this.listener, this.view, this.requestId);
            return;
        }
        if (authResponse.isLegacyVersion()) {
            this.view.reset();
            this.listener.onRetry(this.requestId);
            return;
        }
        if (authResponse.isLocked()) {
            this.onRequestNewCode();
            return;
        }
        // A null label is sent as an empty security code rather than being rejected.
        String string = authResponse.getLabel();
        AppLog.logInfo("Response: ***");
        if (string == null) {
            string = "";
        }
        // The view is closed before the listener gets the type-3 message that carries the code.
        ChallengeResponseMessage message = new ChallengeResponseMessage(3);
        message.setSecurityCode(string);
        this.view.close();
        this.listener.onAuthStep(this.requestId, message);
    }

    /**
     * Closes the view and asks the listener to issue a type-1 message built with the session's
     * token subtype, which requests a new code.
     */
    private void onRequestNewCode() {
        this.view.close();
        ChallengeResponseMessage message = new ChallengeResponseMessage(1, this.state.getTokenSubType());
        this.listener.onAuthStep(this.requestId, message);
    }

    /**
     * The result and the error are ignored; the stored WindowState result is always handled on the
     * event thread.
     */
    private void handleCompletion(WindowState windowState, Void result, Throwable throwable) {
        SwingUtilities.invokeLater(() -> this.showResult(windowState));
    }

    private void showResult(WindowState windowState) {
        this.handleResponse(windowState.getResult());
    }

    private static void finishQuery(WindowState windowState, Void result, Throwable throwable) {
        windowState.readResult();
    }

    private static void runQuery(WindowState windowState) {
        windowState.onDisplayed();
    }

    /**
     * If the future fails, whenComplete passes a null response, and handleResponse then takes its
     * null branch and completes authentication.
     */
    private void awaitResponse(SmsLoginDialog smsLoginDialog) {
        smsLoginDialog.responseFuture().whenComplete(this::handleResponseLater).whenComplete(AppLog::reportError);
    }

    private void handleResponseLater(AuthResponse authResponse, Throwable throwable) {
        SwingUtilities.invokeLater(() -> this.processResponse(authResponse));
    }

    private void processResponse(AuthResponse authResponse) {
        this.handleResponse(authResponse);
    }

    /**
     * Static entry point used by FlowRunner to reach the private runChallenge.
     */
    static void runFlow(ChallengeTask challengeTask) {
        challengeTask.runChallenge();
    }
}
