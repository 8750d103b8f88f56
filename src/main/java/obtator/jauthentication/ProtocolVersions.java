/*
 * Base class for the NS messages: it holds the message type and a changeable version, and encode()
 * builds the header that each subclass extends with its own fields. In classic mode the header is
 * NS_PREFIX, the pad, an optional subclass prefix such as MISC, then the version and the numeric
 * message type, each followed by a separator. Static helpers choose a version for a connection,
 * mask a value against a version, and test version thresholds. Most methods branch on the Flags
 * server mode.
 */
package obtator.jauthentication;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;

public class ProtocolVersions {

	
    private static final Logger LOG = LogManager.getLogger(ProtocolVersions.class);
	public static final int VERSION_17 = 17;
	public static final int VERSION_19 = 19;
	public static final int VERSION_20 = 20;
	
	public static final int VERSION_22 = 22;
	public static final int VERSION_23 = 23;
	public static final int VERSION_24 = 24;
	public static final int VERSION_25 = 25;
	public static final int VERSION_26 = 26;
	public static final int VERSION_27 = 27;
	public static final int VERSION_28 = 28;
	public static final int VERSION_29 = 29;
	public static final int VERSION_31 = 31;
	
	public static final int VERSION_32 = 32;
	public static final int VERSION_33 = 33;
	public static final int VERSION_34 = 34;
	public static final int VERSION_35 = 35;
	public static final int VERSION_36 = 36;
	public static final int VERSION_38 = 38;
	public static final int VERSION_41 = 41;
	public static final int VERSION_42 = 42;
	public static final int VERSION_43 = 43;
	public static final int VERSION_44 = 44;
	public static final int VERSION_45 = 45;
	public static final int VERSION_47 = 47;
	public static final int VERSION_48_UNOFFICIAL = 48;
	public static final int VERSION_49 = 49;
	public static final int VERSION_50 = 50;

	/**
	 * These aliases have the same values as VERSION_38 and VERSION_50.
	 */
	public static final int VERSION_38_ALT = 38;
	public static final int VERSION_50_ALT = 50;
	/**
	 * Written after each field by encode() here and in the subclasses.
	 */
	public static final char FIELD_SEPARATOR = ';';
	public static final String NS_PREFIX = "#%#%";
	private static final String PAD = "0000";

	private final NsMessageType messageType;

    /**
     * Not final: setVersion() can change it after construction, and each encode() call reads the
     * current value.
     */
    private int version;

    /**
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}
	
	

	/**
	 * @return the type
	 */
	public NsMessageType getMessageType() {
		return this.messageType;
	}
	
	public int getPort() {
		return -1;
	}

	public boolean isEncoded() {
		return true;
	}


	public boolean isSecure() {
		return true;
	}
	

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * @param type
	 * @param version
	 */
	public ProtocolVersions (NsMessageType type, int version) {
		this.messageType = type;
		this.version = version;

		// A version below 38 is only logged as a warning; it is still stored and used.
		if (this.version < VERSION_38) {
			LOG.warn("NS Message Version is less than the Default: version={}, class={}", this.version, getClass().getSimpleName());
		}
	}

	protected String getPrefix() {
		return null;
	}

	public String encode() {
        StringBuffer ret = new StringBuffer(ProtocolVersions.NS_PREFIX);

		final boolean classicMode = Flags.isNotServerMode();

        ret.append(PAD);
      
            String prefix = getPrefix();
            // Outside classic mode the result is only getPrefix(), which is null unless a subclass
            // overrides it, and no header is built.
            if (classicMode) {
                if (null != prefix) {
                    ret.append(getPrefix());
                }

                // With version 38 and a MISC prefix, the header reads NS_PREFIX, 0000, MISC, 38;,
                // then the message type value and ;.
                ret.append(getVersion());
                ret.append(FIELD_SEPARATOR);
                ret.append(messageType.getValue());
                ret.append(FIELD_SEPARATOR);

                prefix = ret.toString();
            }

            return prefix;

	}
	
	@Override
	public String toString(){
		return encode();
	}
	
    /**
     * @param isSecure
	 * @param callbacks
	 * @param userInfo
     * @return int
     */
    public static int resolveVersion(boolean isSecure, ConnectionCallbacks callbacks, AuthenticationOptions userInfo) {
        final boolean classicMode = Flags.isNotServerMode();

        final int baseVersion = baseVersion(isSecure, callbacks);
        // In classic mode with no user options, the base version 38 is returned unchanged.
        if (classicMode && userInfo == null) {
            return baseVersion;
        }
        final boolean useMinVersion = StringUtils.isPresent(userInfo.getMinVersion());
        if (!classicMode) {
            return useMinVersion ? 1 : 0;
        }
        // With a min version set this is a floor: base 38 and a minimum of 43 give 43, and a
        // minimum of 30 gives 38.
        return useMinVersion ? Math.max(baseVersion, userInfo.getMinVersion()) : baseVersion;
    }

	/**
	 * @param isSecure
	 * @param callbacks
	 *
	 * @return int
	 */
	private static int baseVersion(final boolean isSecure, @SuppressWarnings("unused") ConnectionCallbacks callbacks) {
		// Always 38, whatever isSecure and callbacks hold.
		return VERSION_38;
	}

	
    
	/**
	 * @return version int
	 */
	private static final int getLatestVersion() {
		return VERSION_50;
	}

	
	/**
	 * Caps the latest version (50) by the user's maximum, never going below 38. A maximum of 45
	 * gives 45, 30 gives 38, and none (0) gives 50.
	 */
	public final static int versionFor(AuthenticationOptions userInfo) {
		final boolean mResponsesMode = Flags.isServerMode();
		int ret = getLatestVersion();

		// In classic mode with no user options, the result is 50.
		if (!mResponsesMode && userInfo == null) {
			return Math.max(VERSION_38, ret);
		}

		final boolean useMaxVersion = StringUtils.isPresent(userInfo.getMaxVersion());
		if (mResponsesMode) {
			return useMaxVersion ? 1 : 0;
		}

		// A maximum that is present but zero or negative leaves 50 in place.
		if (useMaxVersion && userInfo.getMaxVersion() > 0) {
			ret = Math.min(ret, userInfo.getMaxVersion());
		}
		
		return Math.max(VERSION_38, ret);
	}


	/**
	 * Returns 0 when the flag equals the given version, else the flag.
	 *
	 * @param flag int
	 * @param version int
	 * @return int
	 */
	static int maskedFlag(int flag, int version) {
		// Only classic mode applies the mask; otherwise flag is returned unchanged. Flag 43 with
		// version 38 gives 43, and flag 38 gives 0; NsConnectRequest falls back to the message
		// version when it sees 0.
		final boolean mResponsesMode = Flags.isServerMode();

		int ret = flag;
		
		if (!mResponsesMode) {
			ret = ret == version ? 0 : flag;
		}

		return ret;
	}

	/**
	 * In classic mode this is true when ver is at least 38, so 38 gives true and 37 gives false;
	 * outside classic mode the low bit of ver decides.
	 */
	public final static boolean isAtLeast38(int ver) {
		final boolean classicMode = Flags.isNotServerMode();
		int ret = ver;

		if (classicMode) {
			ret = ret >= VERSION_38 ? 1 : 0;
		} 
		
		return (ret & 1) != 0;
	}

	/**
	 * Same test with 43 as the threshold: 43 passes and 42 does not.
	 */
	public final static boolean isAtLeast43(int ver) {
		final boolean classicMode = Flags.isNotServerMode();
		int ret = ver;

		if (classicMode) {
			ret = ret >= VERSION_43 ? 1 : 0;
		} 
		
		return (ret & 1) != 0;
	}

	/**
	 * Same test with 44 as the threshold.
	 */
	public final static boolean isAtLeast44(int ver) {
		final boolean classicMode = Flags.isNotServerMode();
		int ret = ver;

		if (classicMode) {
			ret = ret >= VERSION_44 ? 1 : 0;
		} 
		
		return (ret & 1) != 0;
	}

	/**
	 * Same test with 45 as the threshold.
	 */
	public final static boolean isAtLeast45(int ver) {
		final boolean mResponsesMode = Flags.isServerMode();
		int ret = ver;

		if (!mResponsesMode) {
			ret = ret >= VERSION_45 ? 1 : 0;
		}
		
		return (ret & 1) != 0;
	}

	/**
	 * Same test with 49 as the threshold.
	 */
	public final static boolean isAtLeast49(int ver) {
		final boolean classicMode = Flags.isNotServerMode();
		int ret = ver;

		if (classicMode) {
			ret = ret >= VERSION_49 ? 1 : 0;
		}
		
		return (ret & 1) != 0;
	}

}
