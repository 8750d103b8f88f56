/*
 * Receives authentication progress; AuthSession calls onAuthStep with its login id and the chosen
 * step message, which can be null.
 */
package obtator.jauthentication;

/**
 * Callback interface for authentication state transitions.
 */
public interface AuthListener {
    void onAuthComplete();

    void onStatus(int status);

    void onAuthStep(int step, AuthMessage message);

    void onMessage(int code, String message);

    void onError(int error);

    void onRetry(int error);
}
