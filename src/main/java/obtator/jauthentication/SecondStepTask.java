package obtator.jauthentication;

/**
 * Runnable wrapper so secondStep can be handed to an executor or the event queue.
 */
class SecondStepTask implements Runnable {
    final CryptConstants textProtocol;

    SecondStepTask(CryptConstants textProtocol) {
        this.textProtocol = textProtocol;
    }

    @Override
    public void run() {
        CryptConstants.secondStep(textProtocol);
    }
}
