/*
 * Decrypts and decompresses a version-1 stream: a header followed by one encrypted gzip stream.
 * The constructor reads and checks the header, then builds the cipher and MAC from the key and the
 * header's parameters. It stacks the layers so that reads flow from the source through
 * MacVerifyingInputStream (which is handed the MAC), then CipherInputStream for decryption, then
 * GZIPInputStream for decompression. Reads and skips go to the gzip layer. The chunk, data and MAC
 * byte counts are taken from the MacVerifyingInputStream.
 */
package obtator.jutils.ibgzenc;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.Mac;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GzipCipherInputStream extends FilterInputStream
        implements ByteCounts {
    private static final Logger logger = LogManager.getLogger(GzipCipherInputStream.class);
    private static final IbgzencVersion minSupportedVersion = IbgzencVersion.VERSION_1;
    private static final IbgzencVersion maxSupportedVersion = IbgzencVersion.VERSION_1;
    /**
     * Buffer size given to the gzip layer.
     */
    private static final int bufferSize = 1 << 14;

    private final Cipher cipher;
    private final Mac mac;
    private final InputStream gzipStream;
    private final MacVerifyingInputStream chunkStream;

    private int headerBytes;

    private byte[] singleByte = new byte[1];

    public GzipCipherInputStream(final InputStream in, final byte[] key) throws IOException {
        super(in);
        Objects.requireNonNull(in, "in is null");
        Objects.requireNonNull(key, "key is null");
        // Must come before the cipher is built, since the cipher parameters come from the header;
        // it also leaves the source just past the header, where chunkStream starts reading.
        final StreamHeader header = readHeader();

        try {
            cipher = CipherFactory.createCipher(Cipher.DECRYPT_MODE, key, header.getCipherParams());
            mac = CipherFactory.createMac(key);
        }
        catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        // Sits directly on the source and receives the same Mac instance, so the chunk, data and
        // MAC counts reported below come from it.
        chunkStream = new MacVerifyingInputStream(in, mac);

        final CipherInputStream cipherStream = new CipherInputStream(chunkStream, cipher);

        // GZIPInputStream reads the gzip header while it is being constructed, so bytes already
        // flow through the MAC and cipher layers here, and bad data can fail the constructor.
        gzipStream = new GZIPInputStream(cipherStream, bufferSize);
    }

    @Override
    public int read() throws IOException {
        final int rc = read(singleByte, 0, 1);
        return rc == -1 ? -1 : Byte.toUnsignedInt(singleByte[0]);
    }

    @Override
    public int read(final byte[] buf, final int offset, final int length) throws IOException {
        return gzipStream.read(buf, offset, length);
    }

    @Override
    public long skip(final long n) throws IOException {
        // Skips decompressed bytes, since the request goes to the gzip layer rather than the
        // source.
        return gzipStream.skip(n);
    }

    @Override
    public void close() throws IOException {
        try {
            // Closing the gzip layer closes the layers beneath it; super.close in finally still
            // closes the source if that throws.
            gzipStream.close();
        }
        finally {
            super.close();
        }
    }

    @Override
    public int getHeaderBytes() {
        return headerBytes;
    }

    @Override
    public int getChunkHeaderBytes() {
        return chunkStream.getHeaderBytes();
    }

    @Override
    public long getDataBytes() {
        return chunkStream.getTotalBytes();
    }

    @Override
    public int getMacBytes() {
        return chunkStream.getMacReadLength();
    }

    @Override
    public long getTotalBytes() {
        // Equals the sum of the four getters above.
        return headerBytes + chunkStream.getHeaderBytes() + chunkStream.getTotalBytes() + chunkStream.getMacReadLength();
    }

    private StreamHeader readHeader() throws IOException {
        final StreamHeader streamHeader = HeaderReader.create().read(in).getHeader();
        logger.trace("Read header {}.", streamHeader);

        headerBytes = streamHeader.getHeaderLength();
        // Only version 1 passes both checks: a header with minReaderVersion 2, or with
        // writerVersion 0, is rejected.
        if (maxSupportedVersion.getValue() < streamHeader.getMinReaderVersion()) {
            throw new IOException(String.format("Unsupported format version (maxSupportedVersion(%d) < minReaderVersion(%d))",
                    maxSupportedVersion.getValue(),
                    streamHeader.getMinReaderVersion()));
        }
        if (streamHeader.getWriterVersion() < minSupportedVersion.getValue()) {
            throw new IOException(String.format("Unsupported format version (writerVersion(%d) < minSupportedVersion(%d))",
                    streamHeader.getWriterVersion(),
                    minSupportedVersion.getValue()));
        }
        return streamHeader;
    }
} // GzipCipherInputStream
