/*
 * Builds a comm-port-type message by adding semicolon-separated fields after the header from
 * ProtocolVersions.encode(). Every constructor leads to the three-argument one, which fills in id
 * "0", version 38 and new AuthenticationOptions where none are given. In classic mode, encode()
 * adds fields according to the version: an empty field from 27, the comm-port info from 31, the
 * pin flag from 35, and from 49 the label, but only when it has text.
 */
package obtator.jauthentication;

import obtator.jutils.StringUtils;

public class NsCommPortType extends ProtocolVersions
{

	protected static final String DEFAULT_ID = "0";
    public static final String TST_TOKEN_TYPE = "TST";
    public static final String ST_TOKEN_TYPE = "ST";
    private static final int VALUE_ONE = 1;
    private static final int VALUE_ZERO = 0;

    private final String id;
    private final AuthenticationOptions info;

	public NsCommPortType() {
		this(DEFAULT_ID, new AuthenticationOptions());
		
	}
	
	public NsCommPortType(AuthenticationOptions	details) {
		this(DEFAULT_ID, details);
		
	}
	
	protected NsCommPortType(String id) {
		this(id, VERSION_38, new AuthenticationOptions());
	}
	
	protected NsCommPortType(String id, AuthenticationOptions details) {
		this(id, VERSION_38, details);
	}
	
	protected NsCommPortType(int version, AuthenticationOptions details) {
		this(DEFAULT_ID, version, details);
	}
	
	protected NsCommPortType(String id, int version, AuthenticationOptions details) {
		super(NsMessageType.NS_NEWCOMMPORTTYPE, version);
		this.id = id;
		this.info = details;
	}

	@Override
	public String encode() {
		StringBuffer ret = new StringBuffer(super.encode());

		final boolean classicMode = Flags.isNotServerMode();

		ret.append(id);
		ret.append(FIELD_SEPARATOR);
		int version = getVersion();

		if (classicMode) {
			if (version >= VERSION_27) {
				ret.append("");
				ret.append(FIELD_SEPARATOR);
			}

			if (version >= VERSION_31) {
				ret.append(info.getCommPortInfo());
				ret.append(FIELD_SEPARATOR);
			}

			if (version >= VERSION_35) {
				int value = info.isTstBasedOnPin() ? VALUE_ONE : VALUE_ZERO;

                ret.append(value);
				ret.append(FIELD_SEPARATOR);
			}

			// Below version 49 the body stops here, so no label is sent; at the default version 38
			// the body is the id, an empty field, the comm-port info and the pin flag.
			if (version < VERSION_49) {
				return ret.toString();
			}

			String label = info.getLabel();

			final boolean hasLabel = StringUtils.hasText(label);
			if (hasLabel) {
				ret.append(info.getLabel());
				ret.append(FIELD_SEPARATOR);
			}

			return ret.toString();
        }

		// Outside classic mode, versions below 27 return the header and id, and later versions
		// return only the label with no header.
		if (version < VERSION_27) {
			return ret.toString();
		}

		return info.getLabel();
	}
	
	@Override
	public String toString(){
		return encode();
	}
}
