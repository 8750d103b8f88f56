package obtator.jauthentication;

/**
 * Header-only request at version 38 with the "MISC" prefix, neither encoded nor secure.
 */
public class NsMiscUrlsRequest extends ProtocolVersions
{

	public NsMiscUrlsRequest() {
		super(NsMessageType.NS_MISC_URLS_REQUEST, VERSION_38);
	}


	@Override
	public boolean isEncoded() {
		return false;
	}


	@Override
	public boolean isSecure() {
		return false;
	}

	@Override
	protected String getPrefix() {
		return "MISC";
	}


}
