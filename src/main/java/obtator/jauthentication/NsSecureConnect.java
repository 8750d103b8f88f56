/*
 * Secure-connect message that carries key material taken from a CipherSession and is reported as
 * not encoded. The constructor masks the port against the message version. encode() then appends a
 * key prefix field, the port, and two big integers, each written as a fixed-width byte block
 * encoded by ByteUtils.
 */
package obtator.jauthentication;

import java.math.BigInteger;

import obtator.jauthentication.crypt.CipherSession;

public class NsSecureConnect extends ProtocolVersions
{

	private final BigInteger publicKey;
	private final BigInteger modulus;
	private final int port;

	@Override
	public boolean isEncoded() {
		return false;
	}

	@Override
	public int getPort() {
		return this.port;
	}

	/**
	 * @param type
	 * @param port
	 * @param version
	 * @param optimizationFlag
	 * @param cipher
	 */
	public NsSecureConnect(final int type, final int port, final int version,
			final boolean optimizationFlag, final CipherSession cipher) {
		// The type argument becomes the message version.
		super(NsMessageType.NS_SECURE_CONNECT, type); 

		// In classic mode, a port equal to type is stored as 0, and getPort() returns that stored
		// value.
		this.port = maskedFlag(port, type);

		this.publicKey = cipher.getRandom();
		this.modulus = cipher.getPublicKey2();
	}

	/**
	 * @return
	 */
	@Override
	public String encode() {
		StringBuilder ret = new StringBuilder(super.encode());
		ret.append(getKeyPrefix());
		ret.append(FIELD_SEPARATOR);
		ret.append(this.port);
		ret.append(FIELD_SEPARATOR);
		// The value from getRandom() is padded to 32 bytes; the value from getPublicKey2() passes
		// through ByteUtils.stripSign and is padded to 128 bytes.
		ret.append(ByteUtils.encodeBytes(ByteUtils.padBytes(this.publicKey.toByteArray(),
				32)));
		ret.append(FIELD_SEPARATOR);
		ret.append(ByteUtils.encodeBytes(ByteUtils.padBytes(ByteUtils.stripSign(this.modulus
				.toByteArray()), 128)));
		ret.append(FIELD_SEPARATOR);

		return ret.toString();
	}

	/**
	 * @return int
	 */
	private int getKeyPrefix() {
		// The key prefix field is always 0.
		int ret = 0;

		return ret;
	}

	@Override
	public String toString(){
		return encode();
	}
}
