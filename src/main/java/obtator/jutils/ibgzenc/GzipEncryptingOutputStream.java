/*
 * Compresses written data with gzip, encrypts it, and sends it as MAC-authenticated,
 * length-prefixed chunks after a plaintext header. The constructor draws a random IV, builds the
 * cipher and the MAC from the same key, and writes the header straight to the underlying stream.
 * It then stacks GZIPOutputStream over CipherOutputStream over MacOutputStream over that stream.
 * Every write, flush and close goes through the top of that stack, so the MAC covers the
 * ciphertext but not the header.
 */
package obtator.jutils.ibgzenc;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Objects;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.Mac;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GzipEncryptingOutputStream extends FilterOutputStream {
  private static final Logger logger = LogManager.getLogger(EncryptingOutputStream.class);

  private static final IbgzencVersion WRITER_VERSION = IbgzencVersion.VERSION_1;
  private static final IbgzencVersion MIN_READER_VERSION = IbgzencVersion.VERSION_1;

  private static final int BUFFER_SIZE = 16384;

  private final byte[] iv = new byte[16];

  private final Cipher cipher;
  private final Mac mac;

  private final OutputStream dataStream;

  public GzipEncryptingOutputStream(OutputStream out, byte[] encryptionKey) throws IOException {
    super(out);
    Objects.requireNonNull(out, "out is null");
    Objects.requireNonNull(encryptionKey, "key is null");

    // Each stream gets a fresh random IV, which is stored in the header so a reader can rebuild
    // the cipher.
    SecureRandom secureRandom = new SecureRandom();
    secureRandom.nextBytes(iv);

    try {
      cipher = CipherFactory.createCipher(Cipher.ENCRYPT_MODE, encryptionKey, iv);
      mac = CipherFactory.createMac(encryptionKey);
    } catch (GeneralSecurityException e) {
      throw new IOException(e);
    }

    // The header goes to out directly, so it must be written before the stack exists, ahead of any
    // chunk framing.
    writeHeader();

    OutputStream macOutputStream = new MacOutputStream(out, mac);
    CipherOutputStream cipherOutputStream = new CipherOutputStream(macOutputStream, cipher);
    // With syncFlush set to true, flush() pushes the deflater's pending output down into the
    // cipher stream instead of holding it back.
    dataStream = new GZIPOutputStream(cipherOutputStream, BUFFER_SIZE, /* syncFlush= */ true);
  }

  @Override
  public void write(int b) throws IOException {
    dataStream.write(b);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    dataStream.write(b, off, len);
  }

  @Override
  public void flush() throws IOException {
    dataStream.flush();
  }

  @Override
  public void close() throws IOException {
    // Closing the gzip stream writes its trailer and closes each stream beneath it in turn: the
    // final cipher block, the zero-length chunk and the MAC are emitted, and then out is closed.
    dataStream.close();
  }

  private void writeHeader() throws IOException {
    // The header holds only the magic, the two version numbers and the IV, with no key ID field.
    final ByteBuffer buffer = ByteBuffer.allocate(CipherFactory.HEADER_SIZE);
    buffer.put(CipherFactory.MAGIC);

    buffer.putInt(WRITER_VERSION.getValue());
    buffer.putInt(MIN_READER_VERSION.getValue());

    buffer.put(iv);

    final byte[] headerBuffer = buffer.array();

    logger.trace("Writing header [writerVersion={},minReaderVersion={}]...", WRITER_VERSION,
        MIN_READER_VERSION);
    out.write(headerBuffer);
  }
}
