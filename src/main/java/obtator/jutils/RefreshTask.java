package obtator.jutils;

/**
 * Lays out a message dialog again after its messages changed: a showing dialog is packed to its
 * new size, and repainted.
 */
final class RefreshTask implements Runnable {
    private final WindowState dialog;

    RefreshTask(WindowState dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (this.dialog.isVisible()) {
            this.dialog.pack();
        }
        this.dialog.repaint();
    }
}
