package obtator.jutils;

/**
 * Clears the pending flag on the handler's MessageArea, ending the one-second click lockout.
 */
class ResetHyperlinkFlagTask implements Runnable {
    final HyperlinkActionHandler owner;

    ResetHyperlinkFlagTask(HyperlinkActionHandler aListener) {
        this.owner = aListener;
    }

    @Override
    public void run() {
        MessageArea.setHyperlinkPending(this.owner.owner, false);
    }
}
