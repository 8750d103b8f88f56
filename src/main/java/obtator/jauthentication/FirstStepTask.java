package obtator.jauthentication;

/**
 * Runnable wrapper so firstStep can be handed to an executor or the event queue.
 */
class FirstStepTask implements Runnable {
    final CryptConstants textProtocol;

    FirstStepTask(CryptConstants textProtocol) {
        this.textProtocol = textProtocol;
    }

    @Override
    public void run() {
        CryptConstants.firstStep(textProtocol);
    }
}
