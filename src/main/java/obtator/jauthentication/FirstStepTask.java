/*
 * Runnable that runs AuthenticationDispatcher.firstStep for the dispatcher passed in, so the step
 * can be handed to a thread or executor.
 */
package obtator.jauthentication;

class FirstStepTask implements Runnable {
    final AuthenticationDispatcher textProtocol;

    FirstStepTask(AuthenticationDispatcher textProtocol) {
        this.textProtocol = textProtocol;
    }

    @Override
    public void run() {
        AuthenticationDispatcher.firstStep(textProtocol);
    }
}
