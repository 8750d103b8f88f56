package obtator.jclient;

/**
 * Rescales the background image to the window once the layout is done.
 */
class BackgroundRefreshTask implements Runnable {
    final LoginFormPanel panel;

    BackgroundRefreshTask(final LoginFormPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        LoginFormPanel.rescaleBackgroundOf(this.panel);
    }
}
