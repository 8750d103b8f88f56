package obtator.feature.welcome;

/**
 * Hides the splash owner (the login window) again.
 */
final class HideTask implements Runnable {

    final SplashScreen owner;

    HideTask(SplashScreen owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.hideSplash();
    }
}
