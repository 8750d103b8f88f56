package obtator.jclient.readonly;

/**
 * Whether the session runs read-only: a read-only login chosen during authentication stays
 * pending until the session is up, then it is consumed and read-only mode is switched on.
 */
public class ReadOnlyState {
    private boolean pending;
    private boolean enabled;

    public synchronized void markPending() {
        this.pending = true;
    }

    public synchronized boolean isPending() {
        return this.pending;
    }

    /**
     * Takes the pending request; returns whether there was one.
     */
    public synchronized boolean consume() {
        final boolean was = this.pending;
        this.pending = false;
        return was;
    }

    public synchronized void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized boolean isEnabled() {
        return this.enabled;
    }
}
