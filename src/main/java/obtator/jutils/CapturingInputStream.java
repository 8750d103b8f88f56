package obtator.jutils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * An input stream that captures the bytes read, up to a limit, into a
 * byte array for later processing.
 */
public class CapturingInputStream extends FilterInputStream {

    /**
     * Only the first 10 MiB (10 * 1024 * 1024 = 10485760 bytes) read are kept; later bytes still
     * pass through to the caller but are not captured.
     */
    private static final int BUFFER_LIMIT = 10 * 1024 * 1024;

    private final Path path;

    private final ByteBuffer buffer = ByteBuffer.allocate(BUFFER_LIMIT);

    public CapturingInputStream(final InputStream in, final Path p) {
        super(in);
        path = p;
    }

    @Override
    public int read() throws IOException {
        final int ret = super.read();
        // End of stream (-1) is never stored.
        if (ret != -1 && buffer.remaining() >= 1) {
            buffer.put((byte) ret);
        }
        return ret;
    }

    @Override
    public int read(final byte[] b, final int off, final int len)
                                                    throws IOException {
        final int ret = super.read(b, off, len);
        // A zero or -1 result stores nothing; a read that crosses the limit stores only the part
        // that fits.
        if (ret > 0) { // if no errors, and we actually read bytes...
            final int amt = Math.min(ret, buffer.remaining());
            if (amt > 0) {
                buffer.put(b, off, amt);
            }
        }
        return ret;
    }

    public Path getPath() {
        return this.path;
    }

    public byte[] toByteArray() {
        // Returns a copy of the captured bytes only, not the whole 10 MiB backing array.
        return Arrays.copyOf(buffer.array(), buffer.position());
    }
}
