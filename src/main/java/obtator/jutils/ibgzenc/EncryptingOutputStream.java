package obtator.jutils.ibgzenc;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Objects;
import java.util.zip.Deflater;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An OutputStream which compresses and encrypts data as it is
 * written, before sending it to the underlying OutputStream.
 * <p>
 * Data written to the output stream is buffered and broken up into a series
 * of chunks. Each chunk is deflated and then encrypted. The encrypted chunk is
 * passed to the underlying OutputStream, preceded by its length and followed
 * by its MAC. A zero-length chunk indicates the end of the data stream.
 * <p>
 * Format:
 * <table>
 * <caption>Format</caption>
 * <tr>
 * <td>Length</td>
 * <td>Description</td>
 * </tr>
 * <tr>
 * <td>Magic length</td>
 * <td>Magic</td>
 * </tr>
 * <tr>
 * <td>4</td>
 * <td>Writer version</td>
 * </tr>
 * <tr>
 * <td>4</td>
 * <td>Minimum reader version</td>
 * </tr>
 * <tr>
 * <td>16</td>
 * <td>IV</td>
 * </tr>
 * <tr>
 * <td>4</td>
 * <td>Key ID length</td>
 * </tr>
 * <tr>
 * <td>Key ID length</td>
 * <td>Key ID</td>
 * </tr>
 * <tr>
 * <td>4</td>
 * <td>Chunk length</td>
 * </tr>
 * <tr>
 * <td>Chunk length</td>
 * <td>Chunk data (deflated, encrypted)</td>
 * </tr>
 * <tr>
 * <td>MAC length</td>
 * <td>Chunk MAC</td>
 * </tr>
 * <tr>
 * <td>4</td>
 * <td>Chunk length</td>
 * </tr>
 * <tr>
 * <td>Chunk length</td>
 * <td>Chunk data (deflated, encrypted)</td>
 * </tr>
 * <tr>
 * <td>MAC length</td>
 * <td>Chunk MAC</td>
 * </tr>
 * <tr>
 * <td>4</td>
 * <td>0 (zero length chunk)</td>
 * </tr>
 * </table>
 * <p>
 * All length fields are 4-byte big-endian signed integers. The chunk lengths
 * specify the number of bytes for the compressed <em>and</em> encrypted data.
 */
public class EncryptingOutputStream extends FilterOutputStream {
  private static final Logger logger = LogManager.getLogger(EncryptingOutputStream.class);

  private static final IbgzencVersion WRITER_VERSION = IbgzencVersion.VERSION_3;
  private static final IbgzencVersion MIN_READER_VERSION = IbgzencVersion.VERSION_3;

  /**
   * The default chunk size.
   */
  public static final int CHUNK_SIZE = 16384;

  /**
   * The default buffer size used to buffer uncompressed, unencrypted data before flushing as a
   * chunk.
   */
  private static final int BUFFER_SIZE = 16384;

  private final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, /* nowrap= */ true);

  /**
   * The bytes used as the initialization vector (IV) for the cipher.
   */
  private final byte[] iv = new byte[16];
  /**
   * The cipher used for encrypting data.
   */
  private Cipher cipher;
  /**
   * The MAC calculated over each encrypted chunk.
   */
  private final Mac mac;


  private final String keyId;

  private final byte[] singleByte = new byte[1];
  private final ByteBuffer lengthBuffer = ByteBuffer.allocate(4);

  private final ByteArrayOutputStream chunkBuffer;
  private final byte[] plainBuffer;

  private int pendingCount = 0;

  /**
   * Creates a new EncryptingOutputStream, with the default buffer size.
   *
   * @param out   the stream to which to write output
   * @param key   the key used for encryption and the MAC
   * @param keyId the key ID for the key
   * @throws IOException if an I/O error occurs
   */
  public EncryptingOutputStream(OutputStream out, byte[] key, String keyId) throws IOException {
    this(out, key, keyId, EncryptingOutputStream.BUFFER_SIZE);
  }

  /**
   * Creates a new EncryptingOutputStream, with the specified buffer size.
   *
   * @param out        the stream to which to write output
   * @param key        the key used for encryption and the MAC
   * @param keyId      the key ID for the key
   * @param bufferSize the buffer size, in bytes
   * @throws IOException if an I/O error occurs
   */
  public EncryptingOutputStream(OutputStream out, byte[] key, String keyId, int bufferSize)
      throws IOException {
    super(out);
    Objects.requireNonNull(out, "out is null");
    Objects.requireNonNull(key, "key is null");
    Objects.requireNonNull(keyId, "keyId is null");

    this.keyId = keyId;
    this.chunkBuffer = new ByteArrayOutputStream(bufferSize);
    this.plainBuffer = new byte[bufferSize];

    SecureRandom secureRandom = new SecureRandom();
    secureRandom.nextBytes(iv);

    try {
      cipher = CipherFactory.createCipher(Cipher.ENCRYPT_MODE, key, iv);
      mac = CipherFactory.createMac(key);
    } catch (GeneralSecurityException e) {
      throw new IOException(e);
    }

    writeHeader();
  }

  @Override
  public void write(int b) throws IOException {
    singleByte[0] = (byte) b;
    write(singleByte, 0, 1);
  }

  @Override
  public void write(byte[] b, int offset, int length) throws IOException {
    if (length < plainBuffer.length - pendingCount) {
      System.arraycopy(b, offset, plainBuffer, pendingCount, length);
    } else {
      flushChunk(b, offset, length);
      return;
    }

    pendingCount += length;
  }

  @Override
  public void flush() throws IOException {
    if (pendingCount > 0) {
      flushChunk(null, 0, 0);
    }

    out.flush();
  }

  @Override
  public void close() throws IOException {
    try {
      flush();

      writeChunkLength(0);
    } finally {
      deflater.end();
      out.close();
    }
  }

  private void writeHeader() throws IOException {
    final byte[] keyIdBytes = keyId.getBytes(StandardCharsets.US_ASCII);

    final ByteBuffer buffer =
        ByteBuffer.allocate(CipherFactory.HEADER_SIZE + Integer.BYTES + keyIdBytes.length);
    buffer.put(CipherFactory.MAGIC);

    buffer.putInt(WRITER_VERSION.getValue());
    buffer.putInt(MIN_READER_VERSION.getValue());

    buffer.put(iv);

    buffer.putInt(keyIdBytes.length);
    buffer.put(keyIdBytes);

    final byte[] headerBuffer = buffer.array();

    logger.trace("Writing header [writerVersion={},minReaderVersion={},keyId={}]...",
        WRITER_VERSION, MIN_READER_VERSION, keyId);
    out.write(headerBuffer);
  }

  private void flushChunk(byte[] buffer, int bufferPosition, int bufferLength) throws IOException {
    try (DeflatingOutputStream deflatingOutputStream =
        new DeflatingOutputStream(chunkBuffer, deflater, BUFFER_SIZE)) {
      deflatingOutputStream.write(plainBuffer, 0, pendingCount);
      if (buffer != null) {
        deflatingOutputStream.write(buffer, bufferPosition, bufferLength);
      }
    }

    try {
      final byte[] encryptedData = cipher.doFinal(chunkBuffer.toByteArray());
      writeChunkLength(encryptedData.length);
      out.write(encryptedData);
      out.write(mac.doFinal(encryptedData));
    } catch (IllegalBlockSizeException | BadPaddingException e) {
      throw new IOException("Error encrypting chunk");
    } finally {
      pendingCount = 0;
      deflater.reset();
      chunkBuffer.reset();
    }
  }

  private void writeChunkLength(int chunkLength) throws IOException {
    logger.trace("Writing chunk length: {}", chunkLength);
    lengthBuffer.asIntBuffer().put(0, chunkLength);
    out.write(lengthBuffer.array());
  }
}
