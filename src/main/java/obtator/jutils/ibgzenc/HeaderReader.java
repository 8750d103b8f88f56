package obtator.jutils.ibgzenc;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * Reads the header of an ibgzenc stream: magic, writer version, minimum reader version, IV and,
 * from version 2 on, the key ID (length and ASCII bytes). All numbers are 4-byte big-endian.
 */
public final class HeaderReader {

    /**
     * Longest key ID accepted, so a damaged length cannot allocate a huge buffer.
     */
    private static final int MAX_KEY_ID_LENGTH = 4096;

    private static final HeaderReader INSTANCE = new HeaderReader();

    private StreamHeader header;

    private HeaderReader() {
    }

    public static HeaderReader create() {
        return new HeaderReader();
    }

    /**
     * A shared reader for {@link #read(Path)}, which does not change it.
     */
    public static HeaderReader getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the header of the file into a new reader.
     */
    public HeaderReader read(Path path) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            return create().read(in);
        }
    }

    /**
     * Reads the header from the stream, leaving it at the first byte after the header.
     */
    public HeaderReader read(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] magic = new byte[CipherFactory.MAGIC.length];
        data.readFully(magic);
        if (!Arrays.equals(magic, CipherFactory.MAGIC)) {
            throw new IOException("Not an ibgzenc stream (bad magic)");
        }
        int writerVersion = data.readInt();
        int minReaderVersion = data.readInt();
        byte[] iv = new byte[16];
        data.readFully(iv);
        int length = CipherFactory.HEADER_SIZE;
        String keyId = null;
        if (writerVersion >= IbgzencVersion.VERSION_2.getValue()) {
            int keyIdLength = data.readInt();
            if (keyIdLength < 0 || keyIdLength > MAX_KEY_ID_LENGTH) {
                throw new IOException("Invalid key ID length: " + keyIdLength);
            }
            byte[] keyIdBytes = new byte[keyIdLength];
            data.readFully(keyIdBytes);
            keyId = new String(keyIdBytes, StandardCharsets.US_ASCII);
            length += Integer.BYTES + keyIdLength;
        }
        this.header = new StreamHeader(writerVersion, minReaderVersion, iv, keyId, length);
        return this;
    }

    public StreamHeader getHeader() {
        return this.header;
    }
}
