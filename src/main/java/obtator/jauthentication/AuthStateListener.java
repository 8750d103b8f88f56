/*
 * Receives the success or failure of authentication, and each step with its options and message
 * code.
 */
package obtator.jauthentication;

public interface AuthStateListener {

    void onSuccess();
    void onFailure();

    void onStep(AuthenticationOptions authState, int messageCode);
}
