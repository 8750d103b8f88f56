package obtator.jauthentication;

/**
 * Legacy challenge packet (class 1691). Relative to pos: class id, body length, message type,
 * flags (the nonce the answer must carry back), then the challenge as length + bytes (16).
 */
public class ChallengeMessage extends MessageHeader {

	private byte[] challenge;
	private int nonce;

	public ChallengeMessage() {
		super(1, 0);
	}

	public byte[] getChallenge() {
		return challenge;
	}

	public int getNonce() {
		return nonce;
	}

	/**
	 * Returns false for null data, a negative pos, too few bytes, or a challenge other than 16
	 * bytes.
	 */
	public boolean parse(int available, byte[] data, int pos) {
		if (data == null || pos < 0 || data.length - pos < 20 || available > data.length) {
			return false;
		}
		nonce = MessageCodec.decodeInt(data, pos + 12);
		setFlags(nonce);
		int length = MessageCodec.decodeInt(data, pos + 16);
		if (length != 16 || data.length - pos - 20 < length) {
			return false;
		}
		challenge = new byte[length];
		System.arraycopy(data, pos + 20, challenge, 0, length);
		return true;
	}
}
