/*
 * Runnable that runs AuthenticationDispatcher.secondStep for the dispatcher passed in, so the step
 * can be handed to a thread or executor.
 */
package obtator.jauthentication;

class SecondStepTask implements Runnable {
    final AuthenticationDispatcher textProtocol;

    SecondStepTask(AuthenticationDispatcher textProtocol) {
        this.textProtocol = textProtocol;
    }

    @Override
    public void run() {
        AuthenticationDispatcher.secondStep(textProtocol);
    }
}
