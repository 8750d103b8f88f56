/*
 * Writes each block passed to compressData through a BufferedOutputStream into an in-memory
 * ByteArrayOutputStream. It then passes that buffer, itself and the flush flag to
 * FixCompressionWriter.getOutputBytes, whose bytes become the result. The cipher, sequence number
 * and attachment fixed at construction are exposed through the DataFilter getters. The in-progress
 * flag is the only mutable field, and its accessors are synchronized.
 */
package obtator.jconnection;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jauthentication.crypt.MessageCipher;

/**
 * A DataFilter that buffers the data and hands it to FixCompressionWriter
 */
public class CompressingOutput implements DataFilter {

	private static final Logger logger=LogManager.getLogger(CompressingOutput.class);
	private final boolean compressed;
	private final MessageCipher cipher;
	private final ByteArrayOutputStream buffer;
	private final BufferedOutputStream output;
	private final boolean flushFlag;
	/**
	 * Read and written only under the instance lock, through isInProgress and setInProgress.
	 */
	private boolean finished;
	private final int sequence;
	private final Object attachment;

	@Override
	public synchronized boolean isInProgress() {
		return finished;
	}

	@Override
	public boolean isEncrypted() {
		// Returns the compressedp flag given at construction.
		return compressed;
	}

	@Override
	public MessageCipher getEncryptor() {
		return cipher;
	}

	@Override
	public String getHeaderPrefix() {
		return null;
	}

	@Override
	public synchronized void setInProgress(final boolean value) {
		finished=value;
	}

	@Override
	public int getSequence() {
		return sequence;
	}

	@Override
	public Object getSigningContext() {
		return attachment;
	}

	/**
	 * Short form: no flush flag, sequence 0 and no attachment.
	 */
	public CompressingOutput(final boolean compressedp, final MessageCipher c) {
		this(compressedp, false/*flushFlag*/, c, 0, null);
	}

	public CompressingOutput(final boolean compressedp, final boolean flushFlagp, final MessageCipher c, final int sequencep, final Object attachmentp) {
		compressed=compressedp;
		flushFlag=flushFlagp;
		cipher=c;
		buffer=new ByteArrayOutputStream();
		output=new BufferedOutputStream(buffer);
		sequence=sequencep;
		attachment=attachmentp;
	}

	@Override
	public byte[] compressData(final byte[] data) {
		// An IOException is only logged, and whatever already reached buffer is still handed to
		// the writer.
		try {
			output.write(data, 0, data.length);
			// Closing flushes the bytes held by the BufferedOutputStream into buffer before the
			// writer reads it.
			output.close();
		} catch (final IOException e) {
			logger.error("Error in data compression", e);
		}
		return FixCompressionWriter.getOutputBytes(this, buffer, flushFlag);
	}
}
