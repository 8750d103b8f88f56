package obtator.jclient;

/**
 * The configuration of one API client: its output directory and whether tracing is on. A
 * read-only session resets it (tracing off, the directory kept) before it is stored.
 */
public class ClientConfig {
    private String directory;
    private boolean tracing;

    public ClientConfig(final String directory, final boolean tracing) {
        this.directory = directory;
        this.tracing = tracing;
    }

    public String getDirectory() {
        return this.directory;
    }

    public boolean isTracing() {
        return this.tracing;
    }

    public void reset() {
        this.tracing = false;
    }
}
