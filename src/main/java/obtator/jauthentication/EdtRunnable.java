package obtator.jauthentication;

/**
 * Adapter so that the image challenge can be shown through SwingUtils.invokeOn.
 */
class EdtRunnable implements Runnable {
    final BaseConnection connection;

    EdtRunnable(BaseConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        BaseConnection.invokeShowLoginImage(this.connection);
    }
}
