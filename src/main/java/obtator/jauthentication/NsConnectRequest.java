/*
 * Builds the connect request from the user name, login options and callback data. The constructor
 * copies these into fields and derives flagsVersion and effectiveVersion from the requested
 * version and the message version. getFlags() turns that state into a bit mask. encode() writes
 * the mask after the user name and then, in classic mode, one field for each set bit in a fixed
 * order, followed from version 49 by a session token hash. toString() hides the password.
 */
package obtator.jauthentication;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.iserver.ServerState;
import obtator.jclient.UserProfile;
import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;
import obtator.jutils.TextUtils;
import obtator.trader.common.url.MiscUrls;

public class NsConnectRequest extends ProtocolVersions
{

    private static final Logger LOG2 = LogManager.getLogger(NsConnectRequest.class);

    /**
     * Bit values for the mask built by getFlags(); each constant is a single bit, so hasFlag()
     * tests one option per constant.
     */
    private static final int OK_TO_REDIRECT = 0x1;
	private static final int CTCI = 0x2;
	private static final int FLAG_4 = 0x4;
	private static final int VERSION_PRESENT = 0x8;
	private static final int SOFT_TOKEN = 0x10;
	private static final int FLAG_32 = 0x20;
	private static final int PERM_TOKEN = 0x40;
	private static final int FLAG_128 = 0x80;
	private static final int API_INFO = 0x100;
	private static final int RST_TOKEN = 0x400;
	private static final int FLAG_2048 = 0x800;
	private static final int FLAG_4096 = 0x1000;
	private static final int PAPER_CONNECT = 0x2000;
	private static final int FLAG_32768 = 0x8000;
	private static final int FLAG_131072 = 0x20000;
	private static final int FLAG_262144 = 0x40000;
	private static final int CLIENT_USE_SSL = 0x80000;
	private static final int FLAG_1048576 = 0x100000;
	private static final int FLAG_2097152 = 0x200000;
	private static final int TST_TOKEN = 0x400000;
	private static final int FLAG_8388608 = 0x800000;
	private static final int FLAG_16777216 = 0x1000000;
	private static final int FLAG_33554432 = 0x2000000;

	private static final int VERSION_20 = 20;

	public static final int VERSION_20_PUBLIC = VERSION_20;

	private final String userName;
	private final boolean paperLogin;
	private final boolean okToRedirect;
	private final boolean isCtci;
	private final boolean secure;
	private final boolean versionBit;

	private final AuthenticationOptions authOptions;
    private final AuthOption authOption;
    private final String password;
	private final String localeName;
	private final String extraData;
	private final boolean ssoFlag;

    private final boolean retryAllowed;
	private final boolean sslSession;

	private final String statusText;
	private final String errorText;

	private final boolean validOptions;
	private final UserProfile client;

	/**
	 * In classic mode this is 0 when the requested version equals the message version, and the
	 * requested version otherwise; version 43 on a 38 message gives 43, and version 38 gives 0.
	 */
	private final int flagsVersion;
	/**
	 * Gates the locale, extra data, SSL and token hash fields; in classic mode it is flagsVersion
	 * when that is non-zero, and the message version otherwise.
	 */
	private final int effectiveVersion;
	private static final int VERSION_26 = 26;
	private static final int VERSION_27 = 27;
	private final boolean farmLogin;


	/**
	 * @return the flagsVersion
	 */
	@Override
	public int getPort() {
		return flagsVersion;
	}

	/**
	 * @param type int
	 * @param version int
	 * @param username String
	 * @param okToRedirect boolean
	 * @param isCTCI boolean
	 * @param authOpts AuthenticationOptions
	 * @param paperLogin boolean
	 * @param secure boolean
	 * @param callbacks ConnectionCallbacks
	 * @param requestSso boolean
	 * @param extraData String
	 */
	public NsConnectRequest(final int type, final int version, final String username, final boolean okToRedirect,
			final boolean isCTCI, final AuthenticationOptions authOpts,
			final boolean paperLogin, final boolean secure, final ConnectionCallbacks callbacks, final boolean requestSso, final String extraData) {
		// The type argument becomes the message version, so getVersion() returns it and maskedFlag
		// compares the version argument against it.
		super(NsMessageType.NS_CONNECT_REQUEST, type);
		final AuthOption authOpts2 = callbacks.getAuthInfo();

		final boolean classicMode = Flags.isNotServerMode();

		userName= username;
		this.secure = secure;
		this.okToRedirect = okToRedirect;
		this.isCtci = isCTCI;
		this.authOptions = authOpts;
		// Classic mode replaces a missing auth option with AuthOption.EMPTY, so the hardware-info
		// check and encode() always have an object to call.
		this.authOption = classicMode ? authOpts2 != null ? authOpts2 : AuthOption.EMPTY : authOpts2;
		this.password = callbacks.getPassword();
		this.paperLogin = paperLogin;
		this.flagsVersion = maskedFlag(version, type);
		this.effectiveVersion = !classicMode ? getVersion() : flagsVersion != 0 ? this.flagsVersion: getVersion();
		// In classic mode versionBit is set exactly when flagsVersion is non-zero; that sets
		// FLAG_4, and encode() then writes flagsVersion as its own field.
		final int temp = classicMode ? (flagsVersion != 0 ? 1 : 0) : flagsVersion;
		this.versionBit = (temp & 0x1) != 0;
		this.farmLogin= callbacks.isFarmLogin();
		this.localeName= callbacks.getLocaleName();
		this.extraData = extraData;
		this.ssoFlag = requestSso;
		this.retryAllowed = callbacks.isRetryAllowed();
		this.sslSession = callbacks.isSslSession();
		this.statusText = callbacks.getStatusText();
		this.errorText = callbacks.getErrorText();
		this.validOptions = this.authOptions.isValid();
		this.client = callbacks.getClient();

		if (null != client) {
			LOG2.debug("BEE User sent in NSConnectRequest: {}", client);
		}

		if (null == StringUtils.getCurrent()) {
			Flags.setServerMode(!classicMode);
		}
	}

	/**
	 * @return int
	 */
	private int getLauncherVersion() {
		final boolean mResponsesMode = Flags.isServerMode();

		// In classic mode the result is 26 when the bridge status code is true and 27 when it is
		// false; taking the max with 20 changes neither value.
		int ret = ServerState.getBridge().getStatusCode() ? 1 : 0;

		if (!mResponsesMode) {
			if (ret == 0) {
				ret = Math.max(VERSION_20, VERSION_27);
			} else {
				ret = Math.max(VERSION_20, VERSION_26);
			}
		}
		
		return ret;
	}

	/**
	 * @return
	 */
	@Override
	public String encode() {
		StringBuilder ret = new StringBuilder(super.encode());
		
        final boolean mResponsesMode = Flags.isServerMode();

		ret.append(userName);
		ret.append(FIELD_SEPARATOR);
		int flags = getFlags();
		ret.append(flags);
		ret.append(FIELD_SEPARATOR);
		// In classic mode each block below writes its field when the bit just tested is set, then
		// tests the next bit. The fields therefore come in this order: flagsVersion, launcher
		// version, auth option, password, locale, extra data, error text, status text, timeout,
		// then client id and info. Outside classic mode none of these is written, and control goes
		// straight to the token step.
		boolean match = (flags & FLAG_4) > 0;
		if (!mResponsesMode) {
			if (match) {
				ret.append(flagsVersion);
				ret.append(FIELD_SEPARATOR);
			}
			// getFlags() always sets VERSION_PRESENT in classic mode, so the launcher version is always
			// written there.
			match = (flags & VERSION_PRESENT) > 0;
		} 
		
		if (!mResponsesMode) {
			if (match) {
				final int launcherVersion = getLauncherVersion();
			
				LOG2.debug("Launcher version: {}", launcherVersion);
				ret.append(launcherVersion);
				ret.append(FIELD_SEPARATOR);
			}
			match = (flags & FLAG_32) > 0;
		}
		
		if (!mResponsesMode) {
			if (match){
				ret.append(StringUtils.asString(this.authOption));
				ret.append(FIELD_SEPARATOR);
			}
			match = (flags & FLAG_128) > 0;
		} 
		
		if (!mResponsesMode) {
			if (match) {
				ret.append(StringUtils.asString(this.password));
				ret.append(FIELD_SEPARATOR);
			}
			match = (flags & FLAG_4096) > 0;
		} 
		
			if (!mResponsesMode) {
				if (match) {
					ret.append(localeName);
					ret.append(FIELD_SEPARATOR);
				}
				
				match = (flags & FLAG_131072) > 0;
			}
			
			if (!mResponsesMode){
				if (match) {
			        // getBytes() uses UTF-8 so the bytes are the same on every platform.
			        ret.append(ByteUtils.encodeBytes(extraData.getBytes(StandardCharsets.UTF_8)));
			        ret.append(FIELD_SEPARATOR);
				}
				match = (flags & FLAG_1048576) > 0;
			}
			
			if (!mResponsesMode) {
				if (match) {
					ret.append(errorText);
					ret.append(FIELD_SEPARATOR);
				}
				match = (flags & FLAG_2097152) > 0;
			}
			
			if (!mResponsesMode) {
				if (match) {
					ret.append(statusText);
					ret.append(FIELD_SEPARATOR);
				}
				match = (flags & FLAG_8388608) > 0;
			}
			
			if(!mResponsesMode) {
				if (match) {
					ret.append(authOptions.getTimeout());
					ret.append(FIELD_SEPARATOR);
				}
				match = (flags & FLAG_33554432) > 0;
			}
			
			
			if (!mResponsesMode) {
				if (match) {
					// The client is non-null here, because getFlags() sets FLAG_33554432 only when
					// a client is present.
					ret.append(client.getId());
					ret.append(FIELD_SEPARATOR);
					ret.append(client.getInfo());
					ret.append(FIELD_SEPARATOR);
				}
			
				// Below version 49 the request ends without a token hash; for example, an
				// effectiveVersion of 38 stops here.
				if (effectiveVersion < VERSION_49) {
					return ret.toString();
				}
				match = isCtci;
			}
				
			// CTCI requests use the CTCI session token and all others use the current one; when
			// there is no token, no field is added.
			final SessionToken ccpToken = match ? AuthenticationHandler.getCtciSessionToken() : AuthenticationHandler.getCurrentSessionToken();
			
			if (null != ccpToken) {
				// Only a hex hash of the token value is appended and logged.
				final String shortTokenHash = TokenFormatter.toHexHash(ccpToken.getValue());
					
				LOG2.info("NSConnectRequest.encodeBody()[shortTokenHash={}].", shortTokenHash);
				ret.append(shortTokenHash);
				ret.append(FIELD_SEPARATOR);
			}
		return ret.toString();
	}
	
	/**
	 * Builds the bit mask of request options.
	 *
	 * @return int
	 */
	private int getFlags() {
		final boolean mResponsesMode = Flags.isServerMode();
		int ret = 0;
		// Classic mode builds the mask as a chain: each block sets the bit for the condition
		// loaded by the block before it, then loads the next condition, which matches the field
		// order in encode().
		boolean tokenFound = versionBit;
		
		if (!mResponsesMode) {
			if (tokenFound) {
				ret |= FLAG_4;
			}
			tokenFound = this.okToRedirect;
		} 
		
		if (!mResponsesMode) {
			if (tokenFound) {
				ret |= OK_TO_REDIRECT;
			}
			tokenFound = this.isCtci;
		}

		if (!mResponsesMode) {
			if (tokenFound) {
				ret |= CTCI;
			}
			tokenFound = this.authOptions.isSsoEnabled();
		} 
		
				
		// With SSO enabled, each token kind the options hold adds its own bit, so several bits can
		// combine; without SSO, the single type from getTokenType() sets at most one bit.
		if (tokenFound) {
			tokenFound = this.authOptions.hasSoftToken();

			if (!mResponsesMode) {
				if (tokenFound) {
					ret |= SOFT_TOKEN;
				}
				tokenFound = this.authOptions.hasPermSofToken();
				
				if (tokenFound) {
					ret |= PERM_TOKEN;
				}
				tokenFound = this.authOptions.hasTwsRoToken();
				
				if (tokenFound) {
					ret |= RST_TOKEN;
				}
				tokenFound = this.authOptions.hasTouchSoftToken();
				
				if (tokenFound) {
					ret |= TST_TOKEN;
				}
				tokenFound = this.authOption.hasHardwareInfo();
			}
		} else {
			final TokenType tokenType = this.authOptions.getTokenType();
			
			if (!mResponsesMode) {
				if (tokenType == TokenType.SOFT) {
				 	ret |= SOFT_TOKEN;
				} else if (tokenType == TokenType.PERMANENT) {
				 	ret |= PERM_TOKEN;
				} else if (tokenType == TokenType.TWSRO) {
			 		ret |= RST_TOKEN;
				} else if (tokenType == TokenType.TST) {
			 		ret |= TST_TOKEN;
				}
			} else if (tokenType == TokenType.SOFT) {
				ret |= TST_TOKEN;
			}
			tokenFound = this.authOption != null && this.authOption.hasHardwareInfo();
		}
		
		if (!mResponsesMode) {
			if (tokenFound) {
				ret |= FLAG_32;
			}
			
			ret |= VERSION_PRESENT;
			tokenFound = StringUtils.hasText(this.password);
		}

		if (!mResponsesMode) {
			if (tokenFound) {
				ret |= FLAG_128;
			}
			tokenFound = this.paperLogin;
		}

		if (tokenFound) {
			ret |= FLAG_2048;
		}

		// The locale bit needs a non-null locale and an effective version of 17 or more.
		tokenFound = this.localeName != null;
		
		if (!mResponsesMode) {
			if (tokenFound) {
				tokenFound = effectiveVersion >= VERSION_17;
				
				if (tokenFound) {
					ret |= FLAG_4096;
				}
			}
		}
		tokenFound = this.farmLogin;
		
		// PAPER_CONNECT follows the farm-login flag from the callbacks, while paperLogin drives
		// FLAG_2048.
		if (!mResponsesMode) {
			if (tokenFound) {
				ret |= PAPER_CONNECT;

				// Logs "0x2000", the hex of PAPER_CONNECT.
				AppLog.logDebugFormatted("mapProdToPaper: In NSConnectRequest: sending PAPER_CONNECT=0x%s", new Object[]{Integer.toHexString(PAPER_CONNECT)});
			}
			tokenFound = this.secure;
		}

		if (!mResponsesMode) {
			if (tokenFound) {
				ret |= FLAG_32768;
			}
			tokenFound = this.ssoFlag;
		}

		if (!mResponsesMode) {
			if (tokenFound) {
				// The SSO request bit is left out for CTCI connections even when SSO was
				// requested.
				if (!this.isCtci) {
					ret |= FLAG_262144;
				}
			}
			tokenFound = StringUtils.hasText(this.extraData);
		}
		
		// Extra data is sent only when it has text and the effective version is 26 or more. One of
		// these must also hold: the bridge status code is true, MiscUrls.isDemoUser() is true, or
		// MiscUrls.isWbDemoDirect() is true.
		if (!mResponsesMode) {
			if (tokenFound) {
				tokenFound = this.effectiveVersion >= VERSION_26;
				if (tokenFound) {
					tokenFound = ServerState.getBridge().getStatusCode();
					
					if (!tokenFound) {
						tokenFound = MiscUrls.isDemoUser();
					}
					
					if (!tokenFound) {
						tokenFound = MiscUrls.isWbDemoDirect();
					}
					
					if (tokenFound) {
						ret |= FLAG_131072;
					}
				}
			}
			tokenFound = this.sslSession;
		}

		if (!mResponsesMode) {
			if (tokenFound) {
				// The SSL bit is sent from version 28 on.
				tokenFound = this.effectiveVersion >= VERSION_28;
				
				if (tokenFound) {
					ret |= CLIENT_USE_SSL;
					AppLog.logDebugFormatted("NSConnectRequest: sending CLIENT_USE_SSL=0x%s", new Object[]{Integer.toHexString(CLIENT_USE_SSL)});
				}
			}
		}

		// The error and status bits depend on flagsVersion, not effectiveVersion. When the
		// requested version equals the message version, flagsVersion is 0, so neither text is
		// sent.
		if (!mResponsesMode) {
			tokenFound = flagsVersion >= VERSION_32;
		
			if (tokenFound) {
				final boolean errorText_BOOL = StringUtils.hasText(errorText);
				if (errorText_BOOL) {
					ret |= FLAG_1048576;
				}
				
				final boolean statusText_BOOL = StringUtils.hasText(statusText);
				
				if (statusText_BOOL) {
					ret |= FLAG_2097152;
				}
			}	
		}
		
		// The timeout bit needs a timeout other than Long.MAX_VALUE, a paper login, and a
		// flagsVersion of 34 or more.
		final long timeoutValue = authOptions.getTimeout();
		tokenFound = timeoutValue != Long.MAX_VALUE;
			
		if (!mResponsesMode) {
			if (tokenFound) {
				tokenFound = paperLogin;
				
				if (tokenFound) {
					tokenFound = flagsVersion >= VERSION_34;
					
					if (tokenFound) {
						ret |= FLAG_8388608;
					}
				}
			}
			tokenFound = validOptions;
		}	
		
		if (tokenFound) {
			ret |= FLAG_16777216;
		}
		
		if (mResponsesMode) {
			return flagsVersion;
		}
		
		// The client bit is added only when there is a client and flagsVersion is 41 or more;
		// encode() then writes the client id and info.
		if (client == null) {
			return ret;
		}
		
		if (flagsVersion >= VERSION_41) {
			ret |= FLAG_33554432;
		}
		return ret;
	}

	/**
	 * In classic mode the result is the seconds in hex, a dot, then the millisecond remainder in
	 * hex padded with leading zeros to four digits; 1234567 ms gives 4d2.0237.
	 */
	public static String formatTimestamp(long epocMilli) {
	    final boolean classicMode = Flags.isNotServerMode();
	    
		StringBuffer ret = new StringBuffer();

		ret.append(Long.toHexString(epocMilli / 1000));
		ret.append(".");

		String millis = Long.toHexString(epocMilli % 1000);
		for (int i = 0; i < 4 - millis.length(); i++) {
			ret.append("0");
			
			if (!classicMode) {
				return new String(ret);
			}
		}
		
			ret.append(millis);
			
	
		return new String(ret);
	}

    /**
     * In classic mode this is true only when every bit of test is set in flags.
     */
    private static boolean hasFlag(int flags, int test) { 
        final boolean mResponsesMode = Flags.isServerMode();
     int matched = flags & test; 
     
    
    	if (!mResponsesMode) {
    		matched = matched == test ? 1 : 0;
    	}
     
        return (matched & 1) != 0; 
    }

	/**
	 * Decodes a flag mask for logging; it includes API_INFO, which getFlags() never sets.
	 */
	static String describeBits(int bits) {
		final boolean classicMode = Flags.isNotServerMode();

		boolean okToRedirect_BOOL = hasFlag(bits, OK_TO_REDIRECT);
		boolean isCTCI_BOOL = hasFlag(bits, CTCI);
		boolean hasSoftToken_BOOL = hasFlag(bits, SOFT_TOKEN);
		boolean hasTstToken_BOOL = hasFlag(bits, TST_TOKEN);
		boolean hasPermToken_BOOL = hasFlag(bits, PERM_TOKEN);
		boolean hasHardwareInfo_BOOL = hasFlag(bits, FLAG_32);
		boolean versionPresent = hasFlag(bits, VERSION_PRESENT);
		boolean hasRstToken_BOOL = hasFlag(bits, RST_TOKEN);
		boolean hasApiInfo_BOOL = hasFlag(bits, API_INFO);
		boolean iServer_BOOL= hasFlag(bits, FLAG_2048);
		
		String ret = TextUtils.concat(new Serializable[]{"\n bits : ", bits, " okToRedirect=",okToRedirect_BOOL," isCTCI=",isCTCI_BOOL," hasSoftToken=",hasSoftToken_BOOL," hasTstToken=",hasTstToken_BOOL," hasPermanentToken=",hasPermToken_BOOL," hasRstToken=",hasRstToken_BOOL," hasHardwareInfo=",hasHardwareInfo_BOOL," versionPresent=",versionPresent," hasApiInfo=",hasApiInfo_BOOL," iServer=",iServer_BOOL});
		
		if (!classicMode) {
			StringUtils.consume(new StringUtils[1]);
		}
		
		return ret;
	}

	@Override
	public String toString(){
		final String encoded = encode();
		// Each occurrence of a non-empty password in the encoded text is replaced with ***; a null
		// or empty password leaves the text unchanged.
		return StringUtils.hasText(password) ? encoded.replace(password, "***") : encoded;
	}
}
