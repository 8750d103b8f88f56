/*
 * Reacts to NS messages during secure-connection setup for one AuthenticationDispatcher, storing
 * results in that owner through its static accessors. Only NS_SECURE_CONNECTION_START,
 * NS_SECURE_ERROR and NS_ERROR_RESPONSE change anything: the first builds the decryptor and
 * encryptor and records whether both are valid, and the other two end the attempt. getPendingCount
 * and the cipher getters read through to the owner.
 */
package obtator.jauthentication;

import obtator.jauthentication.crypt.MessageCipher;
import obtator.jauthentication.crypt.CipherContextFactory;
import obtator.jauthentication.crypt.CipherInitResult;

/**
 * Handles NS messages for one AuthenticationDispatcher owner, and most message types are only logged.
 * Outcomes are signalled by running onSuccess, onFailure or onRetry directly on the calling
 * thread.
 */
class SecureConnectHandler implements NsMessageHandler {

    SecureConnectHandler(AuthenticationDispatcher owner, Runnable onSuccess, Runnable onFailure, Runnable onRetry) {
        super();
        this.owner = owner;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.onRetry = onRetry;
    }
    /**
     * Dispatcher whose protocol version, cipher context, ciphers and validity flag this handler
     * reads and writes.
     */
    final AuthenticationDispatcher owner;

    /**
     * Exactly one of these runs for each start, secure-error or error-response message that does
     * not throw; other messages run none.
     */
    final Runnable onSuccess;
    final Runnable onFailure;
    final Runnable onRetry;

    @Override
    public int getPendingCount() {
        return this.owner.getPendingCount();
    }

    @Override
    public void onUnknownMessage(NsMessage message) {
        AuthenticationDispatcher.getLogger().warn("Unknown message in: {}", message);
    }

    @Override
    public void onTestRequest(NsMessage message) {
        AuthenticationDispatcher.getLogger().info("Received NS_TEST_REQUEST");
    }

    @Override
    public void onSecureMessageUnexpected(NsMessage message) {
        AuthenticationDispatcher.getLogger().warn("Received NS_SECURE_MESSAGE in unexpected context: {}", message);
    }

    /**
     * Outside server mode, a message with a non-negative delimiter position sets the owner's
     * protocol version from its version string and takes the text after the delimiter as the
     * session id, so "v;abc" with position 1 and delimiter ";" gives "abc". Server mode, or a
     * negative position, ends in onFailure.
     */
    @Override
    public void onSecureConnectionStart(NsMessage input) {
        boolean serverMode = Flags.isServerMode();
        if (!serverMode) {
            if (input.getPos() >= 0) {
                // A non-numeric version string throws NumberFormatException before any callback
                // runs.
                AuthenticationDispatcher.setProtocolVersion(this.owner, Integer.parseInt(input.getVersionStr()));

                String sessionId = input.getStr().substring(input.getPos() + input.getDelim().length());
                CipherInitResult result = AuthenticationDispatcher.getCipherContext(this.owner).initialize(sessionId);
                // Both wrappers come from the same cipher context; true builds the decryptor and
                // false the encryptor.
                if (result.isAuthenticated()) {
                    AuthenticationDispatcher.setDecryptor(this.owner, CipherContextFactory.createWrapper(AuthenticationDispatcher.getCipherContext(this.owner), true));
                    AuthenticationDispatcher.setEncryptor(this.owner, CipherContextFactory.createWrapper(AuthenticationDispatcher.getCipherContext(this.owner), false));
                    boolean isValid = AuthenticationDispatcher.getDecryptor(this.owner).isValid();

                    // The encryptor is checked only when the decryptor is valid, so cipherValid
                    // ends true only if both are.
                    if (!isValid) {
                        AuthenticationDispatcher.getLogger().error("Decryptor or Encryptor is not valid");
                        AuthenticationDispatcher.setCipherValid(this.owner, false);
                    } else {
                        isValid = AuthenticationDispatcher.getEncryptor(this.owner).isValid();
                        if (!isValid) {
                            AuthenticationDispatcher.getLogger().error("Decryptor or Encryptor is not valid");
                        }
                        AuthenticationDispatcher.setCipherValid(this.owner, isValid);
                    }

                    // onSuccess runs whether or not the ciphers proved valid.
                    this.onSuccess.run();
                }
                else {
                    AuthenticationDispatcher.getLogger().error("Cannot init CipherContext for: {}", input);
                    this.onFailure.run();
                }
                return;
            }

            AuthenticationDispatcher.getLogger().error("Cannot parse NS_SECURE_CONNECTION_START for: {}", input);
        }

        this.onFailure.run();
    }

    /**
     * Reads the error text and then a flag token, where only "1" allows a retry. When not in
     * server mode, "1" runs onRetry and anything else runs onFailure; otherwise onFailure always
     * runs.
     */
    @Override
    public void onSecureError(NsMessage msg) {
        boolean notServerMode = Flags.isNotServerMode();
        String errorMsg = msg.getFormat().nextToken();
        boolean okToRetry = "1".equals(msg.getFormat().nextToken());
        AuthenticationDispatcher.getLogger().info("NS_SECURE_ERROR: {}; okToProceed: {}", errorMsg, okToRetry);

        if (notServerMode) {
            if (!okToRetry) {
                this.onFailure.run();
                return;
            }
            this.onRetry.run();
            return;
        }

        this.onFailure.run();
    }

    /**
     * Holds no per-attempt state, since every field is final, so there is nothing to clear.
     */
    @Override
    public void reset() {
    }

    @Override
    public MessageCipher getDecryptor() {
        return AuthenticationDispatcher.getDecryptor(this.owner);
    }

    @Override
    public MessageCipher getEncryptor() {
        return AuthenticationDispatcher.getEncryptor(this.owner);
    }

    @Override
    public void onRedirect(NsMessage message) {
        AuthenticationDispatcher.getLogger().warn("Received NS_REDIRECT in unexpected context: {}", message);
    }

    @Override
    public void onMiscUrlResponse(NsMessage message) {
        AuthenticationDispatcher.getLogger().warn("Received NS_MISC_URL_RESPONSE in unexpected context: {}", message);
    }

    @Override
    public void onFixStart(NsMessage message) {
        AuthenticationDispatcher.getLogger().warn("Received NS_FIX_START in unexpected context: {}", message);
    }

    @Override
    public void onErrorResponse(NsMessage message) {
        // The code token must be numeric, or NumberFormatException escapes and onFailure does not
        // run.
        int err = Integer.parseInt(message.getFormat().nextToken());
        String text = message.getFormat().nextToken();
        AuthenticationDispatcher.getLogger().info("Received NS_ERROR_RESPONSE type={} msg={}", err, text);
        this.onFailure.run();
    }

    @Override
    public void onConnectResponse(NsMessage message) {
        AuthenticationDispatcher.getLogger().info("Received NS_CONNECT_RESPONSE");
    }

    @Override
    public void onBackupHost(NsMessage message) {
        AuthenticationDispatcher.getLogger().warn("Received NS_BACKUP_HOST in unexpected context: {}", message);
    }

    @Override
    public void onAuthStart(NsMessage message) {
        AuthenticationDispatcher.getLogger().warn("Received NS_AUTH_START in unexpected context: {}", message);
    }

}
