/*
 * Snoozer whose methods all do nothing: it never runs a task, and awaitCompletion returns at once.
 * Snoozer.noOp holds the shared instance.
 */
package obtator.jutils.thread;

/**
 * No operation Snoozer.
 */
final class NoOpSnoozer extends Snoozer {

    @Override
    public void setDelay(int setDelay) {
    }

    @Override
    public void setDelays(int startDelay, int finishDelay) {
    }

    @Override
    public void cancel() {

    }

    @Override
    public void setDaemon(boolean b) {
    }

    @Override
    public void awaitCompletion() {

    }

    @Override
    public void resume() {

    }

}
