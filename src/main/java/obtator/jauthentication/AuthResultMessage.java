/*
 * Decodes an authentication result from a byte buffer into a status, a session id, a request id
 * and a session-client payload, and reports success from the decoded status. Each field is read as
 * a 4-byte int through MessageCodec.bytesToInt at a fixed offset from pos.
 */
package obtator.jauthentication;

public class AuthResultMessage extends MessageHeader {
	
	/**
	 * Starts at 1, so before parse runs, isSuccess reports failure when Flags.isServerMode() is
	 * false.
	 */
	int status = 1;
	int sessionId;
	int requestId;
    PrefixedBytes payload;

    public AuthResultMessage() {
		super(2, 0);
	}

	public boolean isSuccess() {
		final boolean isServerMode = Flags.isServerMode();
		int check = status;

		// In this mode success means status 0: status 0 gives check 1 and true, while status 5
		// gives check 0 and false.
		if (!isServerMode) {
			check = (check == 0) ? 1 : 0;
		}
		return ((check & 1) != 0);
	}

	/**
	 * Returns false for null data, a negative pos, or fewer than 32 bytes after pos. Otherwise the
	 * result only says whether available covers pos, 8 and the length read at pos+4, e.g. at pos 0
	 * a length of 24 needs 32.
	 */
	public boolean parse(int available, byte[] data, int pos) {
		boolean enoughData = true;
		final boolean isNotServerMode = Flags.isNotServerMode();

		if (data == null || pos < 0 || data.length - pos < 4 * 8) {
			return false;
		}

		// A single buffer serves every field, and each read overwrites the previous four bytes.
		byte[] buff4 = new byte[4];

		int i;
		i = 0; 
		
		while (true) {
			
			if ((i < 4)) {
				buff4[i] = data[pos + 4 + i];
				i++;

				if (!isNotServerMode) {
					break;
				} else
					continue;
			}

			// Compares available against the end of the declared body: at pos 10 with a length of
			// 24, available must be at least 42.
			if ((available < pos + 4 + 4 + MessageCodec.bytesToInt(buff4))) {
				enoughData = false;
			}
			break;
		}

        i = 0;

        while (true) {
			if ((i < 4)) {
				buff4[i] = data[pos + 16 + i];
				i++;

				if (!isNotServerMode) {
					break;
				} else
					continue;
			}

			this.status = MessageCodec.bytesToInt(buff4);
			break;
		}

		i = 0;		
		while (true) {
			if ((i < 4)) {
				buff4[i] = data[pos + 20 + i];
				i++;

				if (!isNotServerMode) {
					break;
				} else
					continue;
			}

			this.sessionId = MessageCodec.bytesToInt(buff4);
			break;
		}
		
		i = 0;		
		while (true) {
			if ((i < 4)) {
				buff4[i] = data[pos + 24 + i];
				++i;
				if (!isNotServerMode) {
					break;
				} else {
					continue;
				}
			}
			this.requestId = MessageCodec.bytesToInt(buff4);
			break;
		}

		int sessionClientLen = 0;
		
		while (true) {
			if ((sessionClientLen < 4)) {
				buff4[sessionClientLen] = data[pos + 28 + sessionClientLen];
				sessionClientLen++;

				if (!isNotServerMode) {
					break;
				} else
					continue;
			}

			sessionClientLen = MessageCodec.bytesToInt(buff4);
			break;
		}

		int length = data.length;

		if (isNotServerMode) {
			// The payload is taken only when data ends exactly after the session-client bytes; for
			// example, pos 0 and a length of 10 need a 42-byte array. Otherwise payload keeps its
			// earlier value.
			if (length != 4 * 8 + sessionClientLen + pos) {
				return enoughData;
			}
			length = sessionClientLen;
		}

		byte[] sessionClient = new byte[length];
		
		i = 0;		
		while (i < sessionClientLen) {
			sessionClient[i] = data[pos + 32 + i];
			i++;

			if (!isNotServerMode) {
				return enoughData;
			}
		}
 
        this.payload = new PrefixedBytes(sessionClient);

		return enoughData;
	}
}
