/*
 * Callback set that an NS message reader dispatches to, one method per message kind, plus
 * getPendingCount, reset and access to the current decryptor and encryptor. SecureConnectHandler
 * implements it and only logs most kinds.
 */
package obtator.jauthentication;

import obtator.jauthentication.crypt.MessageCipher;

/**
 * Handler for NS messages such as NS_AUTH_START and NS_SECURE_MESSAGE.
 */
public interface NsMessageHandler {

    int getPendingCount();

    void onUnknownMessage(NsMessage message);

    void onTestRequest(NsMessage message);

    void onSecureMessageUnexpected(NsMessage message);

    void onSecureConnectionStart(NsMessage input);

    void reset();

    MessageCipher getDecryptor();

    MessageCipher getEncryptor();

    void onSecureError(NsMessage message);

    void onRedirect(NsMessage message);

    void onMiscUrlResponse(NsMessage message);

    void onFixStart(NsMessage message);

    void onErrorResponse(NsMessage message);

    void onConnectResponse(NsMessage message);

    void onBackupHost(NsMessage message);

    void onAuthStart(NsMessage message);
}
