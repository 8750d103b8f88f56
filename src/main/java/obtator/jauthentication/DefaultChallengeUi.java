/*
 * Tracks only two flags for the challenge UI: running, set by start and cleared by stop, and
 * paused. Calls that show or open something (show, hide, hideProgress, stopProgress, begin) set
 * paused. Calls that close or continue (close, dismiss, resume, startProgress, finish, reset)
 * clear it. The stored timeout is never enforced here.
 */
package obtator.jauthentication;

import java.awt.GraphicsEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Challenge controller without an authentication timeout (the server's response timeout applies
 * instead); it only keeps track of whether the user is being asked.
 */
public class DefaultChallengeUi implements ChallengeUi {
    private static final Logger LOG = LogManager.getLogger(DefaultChallengeUi.class);
    private final ConnectionCallbacks context;
    private TimeoutListener listener;
    private volatile int timeoutMs;
    private volatile boolean running;
    private volatile boolean paused;

    public DefaultChallengeUi(ConnectionCallbacks context) {
        this.context = context;
    }

    protected final TimeoutListener getListener() {
        return listener;
    }

    protected final boolean isRunning() {
        return running;
    }

    protected final boolean isPaused() {
        return paused;
    }

    /**
     * Subclass hook that runs only when paused changes from false to true; it does nothing here.
     */
    protected void onPause() {
    }

    protected void onResume() {
    }

    /**
     * The flag is checked first, so a second show or begin while already paused does not call
     * onPause again.
     */
    private void pause() {
        if (!paused) {
            paused = true;
            onPause();
        }
    }

    private void goOn() {
        if (paused) {
            paused = false;
            onResume();
        }
    }

    @Override
    public void start() {
        // Starting clears paused directly, so onResume does not run even if the UI was paused
        // before.
        running = true;
        paused = false;
    }

    @Override
    public void stop() {
        // Stopping clears both flags without calling onResume, so a paused subclass gets no resume
        // callback.
        running = false;
        paused = false;
    }

    @Override
    public void setTimeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        // A positive value is only logged as unused; zero or a negative value is stored silently.
        if (timeoutMs > 0) {
            LOG.debug("No authentication timeout used for {}", context);
        }
    }

    /**
     * The authentication timeout in milliseconds (0: none), for the countdown display.
     */
    public long getTimeoutMs() {
        // Returns the raw value from setTimeout widened to long, or 0 if it was never set.
        return timeoutMs;
    }

    @Override
    public void setListener(TimeoutListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isHeadless() {
        return GraphicsEnvironment.isHeadless();
    }

    @Override
    public void show() {
        pause();
    }

    @Override
    public void hide() {
        pause();
    }

    @Override
    public void hideProgress() {
        pause();
    }

    @Override
    public void stopProgress() {
        pause();
    }

    @Override
    public void begin() {
        pause();
    }

    @Override
    public void close() {
        goOn();
    }

    @Override
    public void dismiss() {
        goOn();
    }

    @Override
    public void resume() {
        goOn();
    }

    @Override
    public void startProgress() {
        goOn();
    }

    @Override
    public void finish() {
        goOn();
    }

    @Override
    public void reset() {
        goOn();
    }
}
