/*
 * Heartbeat message at fixed version 38; it reports itself as not encoded, its header carries the
 * MISC prefix, and its body is the payload followed by one field separator.
 */
package obtator.jauthentication;

public class NsHeartBeat extends ProtocolVersions
{
	private final String payload;

	/**
	 * @param payload
	 */
	public NsHeartBeat(String payload) {
		super(NsMessageType.NS_HEART_BEAT, VERSION_38);
		this.payload = payload;
	}

	@Override
	public boolean isEncoded() {
		return false;
	}

	@Override
	protected String getPrefix() {
		return "MISC";
	}

	/**
	 * @return
	 */
	@Override
	public String encode() {
		StringBuilder ret = new StringBuilder(super.encode());
		
		ret.append(payload);
		ret.append(FIELD_SEPARATOR);
		return ret.toString();
	}

	@Override
	public String toString(){
		return encode();
	}
}
