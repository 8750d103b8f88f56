package obtator.jclient;

/**
 * Re-lays the window out after all fields were made visible.
 */
class ShowAllFieldsTask implements Runnable {
    final LoginWindow window;

    ShowAllFieldsTask(final LoginWindow window) {
        this.window = window;
    }

    @Override
    public void run() {
        this.window.refreshLayout();
        this.window.pack();
        this.window.repaint();
    }
}
