/*
 * Frames written bytes as chunks, each preceded by a 4-byte big-endian length, and feeds every
 * payload byte, but no length field, into the MAC. Small writes are gathered in a buffer. finish()
 * flushes that buffer, writes a zero length as a terminator and then the MAC bytes, and sets a
 * flag so that a second call writes nothing more. close() runs finish() before closing out, even
 * if finish fails.
 */
package obtator.jutils.ibgzenc;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

import javax.crypto.Mac;

/**
 * Decorates an OutputStream, so that writing to it also updates a
 * message digest. On close(), writes the completed message digest to out, and
 * closes out.
 */
public class MacOutputStream extends FilterOutputStream {
  private static final int DEFAULT_CHUNK_SIZE = 16384;

  private final Mac mac;

  private final ByteBuffer lengthBuffer = ByteBuffer.allocate(4);

  private final byte[] buffer;
  private int bufferCount = 0;

  private boolean finished = false;

  public MacOutputStream(OutputStream out, Mac mac) {
    this(out, mac, DEFAULT_CHUNK_SIZE);
  }

  public MacOutputStream(OutputStream out, Mac mac, int chunkSize) {
    super(out);
    Objects.requireNonNull(out, "out is null");
    Objects.requireNonNull(mac, "mac is null");

    this.mac = mac;
    this.buffer = new byte[chunkSize];
  }

  @Override
  public void write(int singleByte) throws IOException {
    // A single-byte write can fill the buffer completely; the full buffer is sent as a chunk only
    // when the next byte arrives.
    if (bufferCount == buffer.length) {
      flushBuffer();
    }
    buffer[bufferCount++] = (byte) singleByte;
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    // The strict less-than always leaves a free slot after a copy. For example, with a 16384-byte
    // buffer holding 100 bytes, a 16283-byte write is copied, but a 16284-byte write goes out as
    // one 16384-byte chunk.
    if (len < buffer.length - bufferCount) {
      System.arraycopy(b, off, buffer, bufferCount, len);
    } else {
      // The pending bytes and the whole array become one chunk, so a chunk can be longer than the
      // buffer.
      writeChunk(b, off, len);
      return;
    }

    bufferCount += len;
  }

  @Override
  public void close() throws IOException {
    try {
      finish();
    } finally {
      out.close();
    }
  }

  public void finish() throws IOException {
    if (finished) {
      return;
    }

    if (bufferCount > 0) {
      flushBuffer();
    }

    writeLength(0);
    // The reader expects exactly getMacLength() bytes right after the zero terminator.
    out.write(mac.doFinal());

    finished = true;
  }

  private void flushBuffer() throws IOException {
    writeLength(bufferCount);
    out.write(buffer, 0, bufferCount);
    mac.update(buffer, 0, bufferCount);
    bufferCount = 0;
  }

  private void writeChunk(byte[] b, int off, int len) throws IOException {
    writeLength(bufferCount + len);

    out.write(buffer, 0, bufferCount);
    mac.update(buffer, 0, bufferCount);

    out.write(b, off, len);
    mac.update(b, off, len);

    bufferCount = 0;
  }

  private void writeLength(int length) throws IOException {
    lengthBuffer.asIntBuffer().put(0, length);
    out.write(lengthBuffer.array());
  }
}
