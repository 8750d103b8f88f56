/*
 * Decrypts and inflates a stream made of a header followed by chunks. Each chunk is a 4-byte
 * big-endian length, that many encrypted bytes, and a MAC over those encrypted bytes. The
 * constructor reads and version-checks the header, then builds the cipher and MAC from the key and
 * the header's cipher parameters. When a read finds no plaintext left, it pulls one whole chunk:
 * readChunkLength gives its size, readChunk reads it, and verifyMac checks it before anything is
 * decrypted. The chunk is then decrypted in one call and inflated into plainBuffer, which serves
 * the following reads. The byte counters grow only as each part of the stream is consumed.
 */
package obtator.jutils.ibgzenc;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Objects;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChunkedMacInputStream
        extends FilterInputStream
        implements ByteCounts {
    private static final Logger logger = LogManager.getLogger(ChunkedMacInputStream.class);
    private static final IbgzencVersion minSupportedVersion = IbgzencVersion.VERSION_2;
    private static final IbgzencVersion maxSupportedVersion = IbgzencVersion.VERSION_3;
    private static final int bufferSize = 1 << 20;
    public static final String macErrorMessage = "Error verifying MAC";

    /**
     * Raw deflate with no zlib header or checksum, shared by all chunks and reset after each one,
     * so every chunk must carry a complete, separate deflate stream.
     */
    private final Inflater inflater = new Inflater(true);
    private final Cipher cipher;
    private final Mac mac;

    private final byte[] singleByte = new byte[1];
    /**
     * Reused for every chunk length; a ByteBuffer's default big-endian order decides how the four
     * bytes become an int.
     */
    private final ByteBuffer chunkHeaderBuffer = ByteBuffer.allocate(Integer.BYTES);
    /**
     * Collects one chunk's inflated bytes and is reset after each chunk, so its grown capacity is
     * kept for the next.
     */
    private final ByteArrayOutputStream decompressedBuffer = new ByteArrayOutputStream(bufferSize);

    /**
     * Grows to the largest chunk length seen so far and is never shrunk.
     */
    private byte[] encryptedBuffer = new byte[16384];
    /**
     * Holds the current chunk's whole plaintext; plainOffset is the next byte to hand out, and
     * remaining counts down to zero as reads consume it.
     */
    private byte[] plainBuffer;
    private int plainOffset;
    private int remaining; // Number of decrypted bytes available for reading

    private int headerBytes;
    private int chunkHeaderBytes;
    private long dataBytes;
    private int macBytes;

    public ChunkedMacInputStream(final InputStream in, final byte[] key) throws IOException {
        super(in);
        Objects.requireNonNull(in, "in is null");
        Objects.requireNonNull(key, "key is null");
        // Must run before the cipher is built, because the cipher parameters come from the header;
        // it also leaves the source positioned at the first chunk.
        final StreamHeader config = readHeader();
        try {
            cipher = CipherFactory.createCipher(Cipher.DECRYPT_MODE, key, config.getCipherParams());
            mac = CipherFactory.createMac(key);
        }
        catch (GeneralSecurityException e) {
            // Key or parameter errors from the security provider are rethrown as IOException, so
            // callers handle a single exception type.
            throw new IOException(e);
        }
    }

    @Override
    public int read() throws IOException {
        final int rc = read(singleByte, 0, 1);
        return rc == -1 ? -1 : Byte.toUnsignedInt(singleByte[0]);
    }

    @Override
    public int read(final byte[] buf, final int offset, final int length) throws IOException {
        int count;
        // A new chunk is fetched only once the previous one is used up, so one call never mixes
        // two chunks. For example, a 10-byte chunk read with length 4 yields 4, 4, 2, and the next
        // call loads the next chunk.
        if ((count = remaining) == 0) {
            // End of input before a chunk header is taken as the end, as is a zero chunk length.
            if ((count = readChunkLength()) == 0) {
                return -1;
            }
            readChunk(count);
        }
        count = Math.min(remaining, length);
        System.arraycopy(plainBuffer, plainOffset, buf, offset, count);
        remaining -= count;
        plainOffset += count;
        return count;
    }

    @Override
    public int available() throws IOException {
        // Counts only plaintext already decrypted from the current chunk, not bytes still waiting
        // in the source.
        return remaining;
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        }
        finally {
            // Runs in finally, so the inflater's native memory is released even if closing the
            // source throws.
            inflater.end();
        }
    }

    @Override
    public int getHeaderBytes() {
        return headerBytes;
    }

    @Override
    public int getChunkHeaderBytes() {
        return chunkHeaderBytes;
    }

    @Override
    public long getDataBytes() {
        return dataBytes;
    }

    @Override
    public int getMacBytes() {
        return macBytes;
    }

    @Override
    public long getTotalBytes() {
        // Each of the four counters covers only bytes consumed so far, so this total grows as the
        // stream is read.
        return headerBytes + chunkHeaderBytes + dataBytes + macBytes;
    }

    private StreamHeader readHeader() throws IOException {
        final StreamHeader streamHeader = HeaderReader.create().read(in).getHeader();
        logger.trace("Read header {}.", streamHeader);

        headerBytes = streamHeader.getHeaderLength();
        // Rejects a header that demands a newer reader, e.g. minReaderVersion 4 against the
        // maximum of 3.
        if (maxSupportedVersion.getValue() < streamHeader.getMinReaderVersion()) {
            throw new IOException(String.format("Unsupported format version (maxSupportedVersion(%d) < minReaderVersion(%d))",
                    maxSupportedVersion.getValue(),
                    streamHeader.getMinReaderVersion()));
        }
        // Rejects data from a writer older than the minimum, e.g. writerVersion 1 against the
        // minimum of 2.
        if (streamHeader.getWriterVersion() < minSupportedVersion.getValue()) {
            throw new IOException(String.format("Unsupported format version (writerVersion(%d) < minSupportedVersion(%d))",
                    streamHeader.getWriterVersion(),
                    minSupportedVersion.getValue()));
        }
        return streamHeader;
    }

    private int readChunkLength() throws IOException {
        // Reads until all 4 bytes are there; fewer at the end of input are treated as truncation.
        final int read = in.readNBytes(chunkHeaderBuffer.array(), 0, Integer.BYTES);
        // Zero bytes means a clean end of input; nothing is added to the counters.
        if (read == 0) {
            return 0;
        }
        // Bytes of a partial header are counted before the truncation error is thrown.
        chunkHeaderBytes += read;
        if (read < chunkHeaderBuffer.capacity()) {
            throw new EOFException("Error reading chunk header");
        }
        // For example, bytes 00 00 01 00 give 256; a set top bit, as in 80 00 00 00, gives a
        // negative value and is rejected below.
        final int chunkLength = chunkHeaderBuffer.asIntBuffer().get();
        if (chunkLength < 0) {
            throw new IOException("Invalid chunk length: " + chunkLength);
        }
        logger.trace("Read chunk length: {}", chunkLength);
        return chunkLength;
    }

    private void verifyMac() throws IOException {
        // The tag directly follows each chunk's encrypted bytes, and its size is fixed by the MAC
        // algorithm.
        final byte[] macRead = new byte[mac.getMacLength()];
        final int macReadLength = in.readNBytes(macRead, 0, macRead.length);
        if (macReadLength != macRead.length) {
            throw new IOException("Invalid MAC");
        }
        macBytes += macReadLength;
        // doFinal also resets the Mac, so each chunk's MAC covers only that chunk's encrypted
        // bytes.
        final byte[] macCalculated = mac.doFinal();
        if (!Arrays.equals(macRead, macCalculated)) {
            throw new IOException(macErrorMessage);
        }
    }

    private void readChunk(final int chunkLength) throws IOException {
        int encBytes = chunkLength;
        if (encBytes > encryptedBuffer.length) {
            encryptedBuffer = new byte[chunkLength];
        }
        encBytes = in.readNBytes(encryptedBuffer, 0, chunkLength);
        if (encBytes != chunkLength) {
            throw new EOFException("Error reading chunk");
        }
        dataBytes += encBytes;
        // The MAC is taken over the ciphertext and checked before decryption, so a chunk that
        // fails verification is never decrypted or inflated.
        mac.update(encryptedBuffer, 0, encBytes);
        verifyMac();

        final byte[] decrypted;
        try {
            // Each chunk is decrypted as one complete cipher operation; doFinal returns the cipher
            // to its initialized state, ready for the next chunk.
            decrypted = cipher.doFinal(encryptedBuffer, 0, encBytes);
        }
        catch (IllegalBlockSizeException | BadPaddingException e) {
            throw new IOException("Error decrypting chunk", e);
        }
        // Inflates the decrypted bytes one at a time through a buffered stream, collecting the
        // whole chunk's output before any of it is returned.
        try (final InputStream decompressedStream =
                     new BufferedInputStream(new InflaterInputStream(new ByteArrayInputStream(decrypted), inflater, bufferSize), bufferSize)) {
            int value;
            while ((value = decompressedStream.read()) != -1) {
                decompressedBuffer.write(value);
            }
        }
        // The plaintext is copied out so that decompressedBuffer can be reset below; each chunk's
        // full plaintext is held in memory until it is read.
        plainBuffer = decompressedBuffer.toByteArray();
        plainOffset = 0;
        remaining = plainBuffer.length;
        // Lets the next chunk's deflate stream start from a fresh inflater state.
        inflater.reset();
        decompressedBuffer.reset();
    }
} // ChunkedMacInputStream
