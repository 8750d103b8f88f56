package obtator.feature.welcome;

/**
 * Brings the splash owner (the login window) back to the front.
 */
final class ShowTask implements Runnable {

    final SplashScreen owner;

    ShowTask(SplashScreen owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.stopMonitor();
    }
}
