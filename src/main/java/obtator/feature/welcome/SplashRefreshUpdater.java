package obtator.feature.welcome;

/**
 * One countdown tick on the event thread: the pending message is shown with "$sec" replaced by
 * the seconds left; at zero the countdown stops.
 */
final class SplashRefreshUpdater implements Runnable {

    final SplashRefreshTask task;

    SplashRefreshUpdater(SplashRefreshTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        final SplashScreen owner = task.owner;
        final int left = SplashScreen.countdownOf(owner) - SplashRefreshTask.getState(task);
        if (left <= 0) {
            task.cancel();
        }
        final String message = SplashScreen.pendingMessageOf(owner);
        if (message != null && message.contains("$sec")) {
            SplashScreen.postCountdown(owner, message.replace("$sec", String.valueOf(Math.max(left, 0))));
        }
    }
}
