package obtator.jauthentication;

/**
 * The authentication timeout and progress controller of one login. The timeout runs between
 * start and stop; while the user is asked something (a challenge, a dialog) it is paused, and it
 * goes on when the answer is given.
 */
public interface ChallengeUi {

    void start();

    void stop();

    /**
     * Timeout in milliseconds; 0 means none.
     */
    void setTimeout(int timeoutMs);

    long getTimeoutMs();

    void setListener(TimeoutListener listener);

    boolean isHeadless();

    // pause: the user is being asked

    void show();

    void hide();

    void hideProgress();

    void stopProgress();

    void begin();

    // resume: the user has answered

    void close();

    void dismiss();

    void resume();

    void startProgress();

    void finish();

    void reset();
}
