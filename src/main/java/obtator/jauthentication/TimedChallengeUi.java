package obtator.jauthentication;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Challenge controller with an authentication timeout: the listener is told when the login has
 * not finished within the timeout. The time the user spends on a question does not count; the
 * clock restarts with the full timeout once the user has answered.
 */
public class TimedChallengeUi extends DefaultChallengeUi {
    private static final Logger LOG = LogManager.getLogger(TimedChallengeUi.class);
    private final ConnectionCallbacks sink;
    private final String name;
    private Timer timer;

    public TimedChallengeUi(ConnectionCallbacks sink, String name) {
        super(sink);
        this.sink = sink;
        this.name = name;
    }

    @Override
    public synchronized void start() {
        super.start();
        arm();
    }

    @Override
    public synchronized void stop() {
        super.stop();
        disarm();
    }

    @Override
    protected synchronized void onPause() {
        disarm();
    }

    @Override
    protected synchronized void onResume() {
        if (isRunning()) {
            arm();
        }
    }

    private void arm() {
        disarm();
        long timeoutMs = getTimeoutMs();
        if (timeoutMs <= 0) {
            return;
        }
        timer = new Timer(name + "-AuthTimeout", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                onTimeout();
            }
        }, timeoutMs);
    }

    private void disarm() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void onTimeout() {
        TimeoutListener listener;
        synchronized (this) {
            if (!isRunning() || isPaused()) {
                return;
            }
            listener = getListener();
        }
        LOG.warn("{} authentication timed out after {} ms [{}]", name, getTimeoutMs(), sink.getDescription());
        if (listener != null) {
            listener.onTimeout();
        }
    }
}
