package obtator.jauthentication;

/**
 * Told when the authentication timeout of a ChallengeUi runs out.
 */
public interface TimeoutListener {
    void onTimeout();
}
