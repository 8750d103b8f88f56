package obtator.jauthentication;

/**
 * The raw frame an NS message was parsed from, kept for diagnostics.
 */
public class ErrorMessageKeys {
    private final byte[] frame;

    public ErrorMessageKeys(byte[] frame) {
        this.frame = frame;
    }

    public byte[] getFrame() {
        return frame;
    }
}
