/*
 * Runnable that holds a FinishMessage and does nothing when run.
 */
package obtator.jauthentication;

class NoOpTask implements Runnable {
    final FinishMessage message;

    NoOpTask(FinishMessage message) {
        this.message = message;
    }

    @Override
    public void run() {
    }
}
