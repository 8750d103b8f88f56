/*
 * Timer task that, on each tick until stopped, increments a state counter and queues a
 * SplashRefreshUpdater through StringUtils.invokeLater; the counter starts at 0 for immediate
 * splash screens and at 2 otherwise.
 */
package obtator.feature.welcome;

import java.util.TimerTask;

import obtator.jutils.StringUtils;

final class SplashRefreshTask extends TimerTask {

    private boolean stopped;

    final SplashScreen owner;

    SplashRefreshTask(SplashScreen _owner) {
        owner = _owner;
        state = (SplashScreen.immediateOf(owner)) ? 0 : 2;
    }

    public void setStopped(boolean _stopped) {
        stopped = _stopped;
    }

    @Override
    public void run() {
        if (stopped) {
            return;
        }

        state++;
        StringUtils.invokeLater(new SplashRefreshUpdater(this));
    }

    static int getState(SplashRefreshTask _task) {
        return _task.state;
    }

    /**
     * Volatile because the timer thread writes it while getState reads it from another thread.
     */
    private volatile int state;
}
