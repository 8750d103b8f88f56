/*
 * Reads the chunk framing that MacOutputStream writes, returns only the payload bytes to the
 * caller, and feeds each of those bytes into the MAC. A chunkPosition of zero means a length
 * prefix is due next. Reads never cross a chunk boundary, so a call may return fewer bytes than
 * were asked for. On the zero-length terminator the stream reads the stored MAC and compares it
 * with the computed one, and from then on it returns -1. Counters record the prefix bytes, the
 * payload bytes and the number of MAC bytes read.
 */
package obtator.jutils.ibgzenc;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;

import javax.crypto.Mac;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Decorates an InputStream, so that reading from it also calculates a MAC. On EOF, reads the MAC
 * from in, and checks that it matches the calculated MAC.
 */
public class MacVerifyingInputStream extends FilterInputStream {
  private static final Logger logger = LogManager.getLogger(MacVerifyingInputStream.class);

  private final Mac mac;

  private final byte[] singleByte = new byte[1];
  private final ByteBuffer lengthBuffer = ByteBuffer.allocate(4);

  private int chunkLength;
  private int chunkPosition;

  private int headerBytes;
  private long totalBytes;
  private int macReadLength;
  private boolean finished;

  public MacVerifyingInputStream(InputStream in, Mac mac) {
    super(in);
    Objects.requireNonNull(in, "in is null");
    Objects.requireNonNull(mac, "mac is null");

    this.mac = mac;
  }

  @Override
  public int read() throws IOException {
    final int value = read(singleByte, 0, 1);
    if (value == -1) {
      return -1;
    }
    return Byte.toUnsignedInt(singleByte[0]);
  }

  @Override
  public int read(byte[] b, int offset, int length) throws IOException {
    // Once the terminator has been verified, the stream stays at EOF without reading from in
    // again.
    if (finished) {
      return -1;
    }
    if (chunkPosition == 0) {
      chunkLength = readChunkLength();
      if (chunkLength == 0) {
        verifyMac();
        finished = true;
        return -1;
      }
      chunkPosition = 0;
    }

    // The read is capped at what is left of the current chunk, so the next length prefix is never
    // taken as data. For example, with a 5-byte chunk, a request for 3 returns at most 3 bytes,
    // the next request returns at most 2, and then the position resets to 0.
    final int skimmed = in.read(b, offset, Math.min(chunkLength - chunkPosition, length));
    if (skimmed == -1) {
      throw new EOFException("Unexpected end of stream in chunk");
    }

    // Only the bytes actually read are hashed, which matches the writer hashing the payload but
    // not the lengths.
    mac.update(b, offset, skimmed);
    chunkPosition += skimmed;
    totalBytes += skimmed;

    if (chunkPosition == chunkLength) {
      chunkPosition = 0;
    }
    return skimmed;
  }

  public int getHeaderBytes() {
    return headerBytes;
  }

  public long getTotalBytes() {
    return totalBytes;
  }

  public int getMacReadLength() {
    return macReadLength;
  }

  private int readChunkLength() throws IOException {
    final int read = in.readNBytes(lengthBuffer.array(), 0, lengthBuffer.capacity());
    // The count is added before the short-read check, so a truncated prefix still shows up in
    // headerBytes.
    headerBytes += read;
    if (read < lengthBuffer.capacity()) {
      throw new EOFException("Error reading chunk header");
    }

    final int chunkLength = lengthBuffer.asIntBuffer().get();
    // A negative length from a corrupt stream is rejected here instead of being used as a read
    // size.
    if (chunkLength < 0) {
      throw new IOException("Invalid chunk length: " + chunkLength);
    }

    logger.trace("Read chunk length: {}", chunkLength);

    return chunkLength;
  }

  private void verifyMac() throws IOException {
    byte[] readMac = new byte[mac.getMacLength()];
    // readNBytes blocks until the array is full or the stream ends, so a shorter count means the
    // stream ended inside the MAC.
    macReadLength = this.in.readNBytes(readMac, 0, readMac.length);
    if (macReadLength != readMac.length) {
      throw new IOException("Invalid MAC");
    }

    final byte[] fileMac = mac.doFinal();
    // A mismatch is only detected at the terminator, so bytes returned earlier reach the caller
    // before they are verified.
    if (!Arrays.equals(readMac, fileMac)) {
      throw new IOException("Error verifying MAC");
    }
  }
}
