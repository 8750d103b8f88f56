package obtator.jauthentication;

import java.util.Locale;

import obtator.jauthentication.crypt.CipherSession;
import obtator.jauthentication.crypt.CipherStatus;
import obtator.jclient.readonly.ReadOnlyLaunchController;

public interface Dispatcher {
    void setEncrypted(boolean encrypted);

    /**
     * isEncrypt selects whether the returned CipherSession encrypts or decrypts.
     */
    CipherSession createCipher(int cipherType, boolean isEncrypt);

    boolean isEncrypted();

    CipherStatus getCipherStatus();

    Locale getLocale();

    ReadOnlyLaunchController getReadOnlyClient();

    boolean isReadOnlyMode();

    /**
     * Told while the login waits for the user to approve it on another device; nothing here reads it.
     */
    default void setAwaitingApproval(boolean awaitingApproval) {
    }
}
