package obtator.jconnection;

import obtator.jauthentication.crypt.MessageCipher;

/**
 * A filter the outgoing FIX bytes pass through: compression into a FIXCOMP envelope, the own
 * encryption (tags 90/91) or signing; see FixCompressionWriter.getOutputBytes.
 */
public interface DataFilter {

	/** True while the filter may encrypt with its encryptor. */
	boolean isInProgress();

	void setInProgress(boolean inProgress);

	/** True when the stream already runs encrypted (so no own encryption on top). */
	boolean isEncrypted();

	MessageCipher getEncryptor();

	/** The FIXCOMP header prefix, or null for plain FIX bytes. */
	String getHeaderPrefix();

	int getSequence();

	Object getSigningContext();

	byte[] compressData(byte[] data);
}
