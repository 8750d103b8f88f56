package obtator.jauthentication;

/**
 * Adapter so that the image challenge can be shown through SwingUtils.invokeOn.
 */
class EdtRunnable implements Runnable {
    final ImageChallengeTask connection;

    EdtRunnable(ImageChallengeTask connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        ImageChallengeTask.invokeShowLoginImage(this.connection);
    }
}
