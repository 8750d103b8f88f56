package obtator.feature.welcome;

/**
 * Puts a message in the status label; an empty one keeps the label's height with a space.
 */
final class StatusUpdate implements Runnable {

    final SplashScreen owner;
    final String message;

    StatusUpdate(SplashScreen owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        SplashScreen.statusLabelOf(owner).setText(message == null || message.isEmpty() ? " " : message);
    }
}
