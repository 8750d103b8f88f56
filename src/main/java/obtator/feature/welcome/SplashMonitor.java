package obtator.feature.welcome;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs when a restarted launcher still shows the splash after the monitor delay: logs how far the
 * login got and records that step as the stage.
 */
final class SplashMonitor implements Runnable {

    private static final Logger LOG = LogManager.getLogger(SplashScreen.class);

    final SplashScreen owner;

    SplashMonitor(SplashScreen owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        final int step = owner.getStep();
        LOG.warn(SplashScreen.LOG_PREFIX + "still showing, login stopped at step " + step);
        owner.setStage(step);
    }
}
