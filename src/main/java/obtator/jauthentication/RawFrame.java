package obtator.jauthentication;

/**
 * The raw frame an NS message was parsed from, kept for diagnostics.
 */
public class RawFrame {
    private final byte[] frame;

    public RawFrame(byte[] frame) {
        this.frame = frame;
    }

    public byte[] getFrame() {
        return frame;
    }
}
