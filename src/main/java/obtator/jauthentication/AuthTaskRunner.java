/*
 * Runnable that, when run, starts the owning UiTask's security-code prompt through
 * UiTask.startPrompt.
 */
package obtator.jauthentication;

class AuthTaskRunner
implements Runnable {
    final UiTask owner;

    AuthTaskRunner(UiTask aUiTask) {
        this.owner = aUiTask;
    }

    @Override
    public void run() {
        UiTask.startPrompt(this.owner);
    }
}
