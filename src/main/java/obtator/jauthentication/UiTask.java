package obtator.jauthentication;

import java.awt.Component;
import java.math.BigInteger;
import java.security.MessageDigest;
import obtator.ji18n.Localizer;
import obtator.jclient.readonly.ReadOnlyChecker;
import obtator.jutils.AppLog;
import obtator.trader.common.url.MiscUrls;

/**
 * Prompts for a temporary security code and answers a token challenge with a digest of the account
 * value and the code.
 */
class UiTask implements Runnable {

    private boolean isReadOnly() {
        return ReadOnlyChecker.canPerformReadOnlyLogin(authState);
    }
    final TokenAuthMessage key;
    private final int requestId;
    private final ConnectionInfo connectionInfo;
    private final AuthResponder responder;
    private final AuthCallback callback;
    private final AuthState authState;

    public UiTask(TokenAuthMessage key, int requestId, ConnectionInfo connectionInfo, AuthResponder responder, AuthCallback callback, AuthState authState) {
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
            // Exceptions from scheduling the prompt are logged here, not thrown.
            UiHelper.runLater(UiHelper.getMainFrame(), new AuthTaskRunner(this));
        } catch (Exception ex) {
            AppLog.logErrorThrowable(ex);
        }
    }

    private void promptForSecurityCode() {
        boolean server = Flags.isServerMode();
        try {
            ImageDialogBuilder securityCodeOptions = new ImageDialogBuilder().option(this.isReadOnly()).detail(this.connectionInfo.getDetail()).option(this.connectionInfo.getOption()).visible(true);
            AuthResponse dlgResp = UiHelper.showInputDialog((Component) UiHelper.getMainFrame(), Localizer.translate("Enter_temporary_security_code"), (MiscUrls) null, false, securityCodeOptions.build(), securityCodeOptions);
            // Outside server mode, a closed dialog returns without cancelling, while a cancelled
            // or missing response cancels the request.
            if (server || dlgResp == null || dlgResp.isCancelled()) {
                if (dlgResp != null && dlgResp.isClosed()) {
                    return;
                }
                this.responder.cancel();
                if (!server) {
                    return;
                }
            }
            // A read-only request takes precedence over an alternate request.
            boolean requested = dlgResp.isReadOnlyRequested();
            if (!server) {
                if (requested) {
                    ReadOnlyChecker.performReadOnlyLogin(this.authState, this.connectionInfo, this.responder, this.callback, this.requestId);
                    return;
                }
                requested = dlgResp.isAlternateRequested();
            }
            if (requested) {
                this.responder.requestAlternate(this.requestId);
                if (!server) {
                    return;
                }
            }
            String code = dlgResp.getCode();
            AppLog.logInfo("Temporary security code: ***");
            String algorithm = code;
            // Outside server mode, a null code is hashed as an empty string and SHA-1 is used.
            if (!server) {
                if (code == null) {
                    code = "";
                }
                algorithm = "SHA-1";
            }
            // The response is the digest of the account value followed by the entered code
            MessageDigest md = MessageDigest.getInstance(algorithm);
            // The account token is parsed as hex, so "1f" is 31. toByteArray may prepend a sign
            // byte: 128 gives {0x00, 0x80}.
            BigInteger account = new BigInteger(TokenAuthMessage.accountOf(this.key), 16);
            // The code "12" becomes 0x3132. An empty code becomes zero, whose toByteArray is
            // {0x00}.
            BigInteger codeValue = new BigInteger(1, code.getBytes("US-ASCII"));
            md.update(ByteUtils.toUnsignedBytes(account.toByteArray()));
            md.update(ByteUtils.toUnsignedBytes(codeValue.toByteArray()));
            BigInteger bi = new BigInteger(1, md.digest());
            AppLog.logInfo("Response: ***");
            TokenAuthMessage response = new TokenAuthMessage(3);
            // The hex string has no leading zeros, so a 20-byte digest may give fewer than 40
            // digits.
            response.setToken(bi.toString(16));
            // The callback is told before the response is sent.
            this.callback.onResponse();
            this.responder.respond(this.requestId, response);
        } catch (Exception ex) {
            AppLog.logErrorThrowable(ex);
        }
    }

    static void startPrompt(UiTask aUiTask) {
        aUiTask.promptForSecurityCode();
    }
}
