/*
 * Shows a temporary-security-code dialog and turns the entered code into a token response for the
 * listener. run hands an AuthTaskRunner to SwingUtils.invokeOn with the active window, and that
 * runner calls back through startPrompt, so the prompt runs wherever invokeOn schedules it.
 * promptForSecurityCode builds the dialog options from the session's auth types. Depending on
 * server mode and the dialog result, it then ends authentication, switches to read-only login,
 * asks for a retry, or hashes the account value with the code and sends a type-3 TokenAuthMessage.
 */
package obtator.jauthentication;

import java.awt.Component;
import java.math.BigInteger;
import java.security.MessageDigest;
import obtator.ji18n.Localizer;
import obtator.jclient.readonly.ReadOnlyChecker;
import obtator.jutils.AppLog;
import obtator.trader.common.url.MiscUrls;

class UiTask implements Runnable {

    /**
     * Decides whether the dialog shows its header.
     */
    private boolean isReadOnly() {
        return ReadOnlyChecker.canPerformReadOnlyLogin(authState);
    }
    /**
     * Challenge whose account value, read as hex through TokenAuthMessage.accountOf, is the first
     * hash input.
     */
    final TokenAuthMessage key;
    private final int requestId;
    private final AuthSession connectionInfo;
    private final AuthListener responder;
    private final ChallengeUi callback;
    private final Dispatcher authState;

    public UiTask(TokenAuthMessage key, int requestId, AuthSession connectionInfo, AuthListener responder, ChallengeUi callback, Dispatcher authState) {
        this.key = key;
        this.requestId = requestId;
        this.connectionInfo = connectionInfo;
        this.responder = responder;
        this.callback = callback;
        this.authState = authState;
    }

    @Override
    public void run() {
        try {
            // Scheduling errors are logged and swallowed, and the listener then hears nothing.
            SwingUtils.invokeOn(SwingUtils.getActiveWindow(), new AuthTaskRunner(this));
        } catch (Exception ex) {
            AppLog.logErrorThrowable(ex);
        }
    }

    private void promptForSecurityCode() {
        boolean server = Flags.isServerMode();
        try {
            // The SMS-code option is shown only when the session has exactly one auth type.
            ImageDialogBuilder securityCodeOptions = new ImageDialogBuilder().withShowHeader(this.isReadOnly()).withShowSmsCode(this.connectionInfo.hasExactlyOneAuthType()).withDevices(this.connectionInfo.getAuthTypes()).withClosable(true);
            AuthResponse dlgResp = SwingUtils.showChallengeDialog((Component) SwingUtils.getActiveWindow(), Localizer.translate("Enter_temporary_security_code"), (MiscUrls) null, false, securityCodeOptions.isClosable(), securityCodeOptions);
            // Outside server mode, a null or auto-login result returns silently if remember-me is
            // set and otherwise calls onAuthComplete and returns. In server mode a non-null result
            // still calls onAuthComplete here, then continues to the code below.
            if (server || dlgResp == null || dlgResp.isAutoLogin()) {
                if (dlgResp != null && dlgResp.isRememberMe()) {
                    return;
                }
                this.responder.onAuthComplete();
                if (!server || dlgResp == null) {
                    return;
                }
            }
            // Outside server mode, silent switches to read-only login and the legacy-version flag
            // asks for a retry; in server mode only silent triggers onRetry, and processing still
            // goes on to hashing.
            boolean requested = dlgResp.isSilent();
            if (!server) {
                if (requested) {
                    ReadOnlyChecker.performReadOnlyLogin(this.authState, this.connectionInfo, this.responder, this.callback, this.requestId);
                    return;
                }
                requested = dlgResp.isLegacyVersion();
            }
            if (requested) {
                this.responder.onRetry(this.requestId);
                if (!server) {
                    return;
                }
            }
            String code = dlgResp.getLabel();
            AppLog.logInfo("Temporary security code: ***");
            String algorithm = "SHA-1";
            if (!server) {
                if (code == null) {
                    code = "";
                }
                algorithm = "SHA-1";
            }
            // The response is the digest of the account value followed by the entered code
            MessageDigest md = MessageDigest.getInstance(algorithm);
            BigInteger account = new BigInteger(TokenAuthMessage.accountOf(this.key), 16);
            // The code's ASCII bytes are read as an unsigned number; for example, "12" gives bytes
            // 31 32, so codeValue is 0x3132.
            BigInteger codeValue = new BigInteger(1, code.getBytes("US-ASCII"));
            // Both values pass through ByteUtils.stripSign and are fed in the order account, then
            // code.
            md.update(ByteUtils.stripSign(account.toByteArray()));
            md.update(ByteUtils.stripSign(codeValue.toByteArray()));
            // The digest is read as unsigned and sent as lowercase hex, with no leading zeros.
            BigInteger bi = new BigInteger(1, md.digest());
            AppLog.logInfo("Response: ***");
            TokenAuthMessage response = new TokenAuthMessage(3);
            response.setToken(bi.toString(16));
            // The dialog callback is closed before the response goes to the listener.
            this.callback.close();
            this.responder.onAuthStep(this.requestId, response);
        } catch (Exception ex) {
            AppLog.logErrorThrowable(ex);
            // On any failure authentication is ended, but only outside server mode.
            if (!server) {
                this.responder.onAuthComplete();
            }
        }
    }

    /**
     * Lets AuthTaskRunner reach the private prompt method.
     */
    static void startPrompt(UiTask aUiTask) {
        aUiTask.promptForSecurityCode();
    }
}
