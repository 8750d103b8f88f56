package obtator.jauthentication;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.AuthHeader;

/**
 * Reads NS_AUTH_START. Its data is a list of key=value items separated by ";":
 * pv (protocol: 0 legacy challenge/response, 1 binary messages), pwd (password state, nonzero
 * means SRP), soft (nonzero means session-token re-authentication), mode, types (comma-separated
 * second-factor channels such as 5.2a), login (demo login name), alt (alias login), longpwd (0/1),
 * sso (0/1), key (hex session key for an upgrade), paper (paper user), deny (text: login refused).
 */
public abstract class AuthenticationBase {
    private static final Logger logger = LogManager.getLogger(AuthenticationBase.class);

    public static final int HEADER_LENGTH = 8;

    protected final String headerFormat = ";";

    private final AuthenticationHandler.AuthenticationType type;

    protected AuthenticationBase(AuthenticationHandler.AuthenticationType type) {
        this.type = type;
    }

    public AuthenticationHandler.AuthenticationType getType() {
        return type;
    }

    public static Logger getLogger() {
        return logger;
    }

    /**
     * The number in text, 0 for empty or non-numeric text.
     */
    public static int toInt(String text) {
        try {
            return text == null || text.isEmpty() ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    protected AuthParams parseParams(int version, AuthHeader header) {
        List<Channel> channels = new ArrayList<>();
        String types = header.get("types");
        if (types != null) {
            for (String id : types.split(",")) {
                if (!id.trim().isEmpty()) {
                    channels.add(Channel.parse(id.trim()));
                }
            }
        }
        if (channels.isEmpty()) {
            channels.add(Channel.EMPTY);
        }
        AuthParams params = new AuthParams(header.getInt("pwd", 0), header.getInt("soft", 0), channels);
        params.setMode(header.getInt("mode", 0));
        params.setAllowLongPwd(header.getInt("longpwd", 0) != 0);
        params.setSsoEnabled(header.getInt("sso", 0) != 0);
        params.setPrimaryLabel(header.get("login"));
        params.setSecondaryLabel(header.get("alt"));
        logger.info("NS_AUTH_START version {}: {}", version, params);
        return params;
    }

    /**
     * False, after reporting the server's text, when the server refuses the login.
     */
    protected boolean checkAuthAllowed(ConnectionCallbacks sink, int requestId, int version, AuthHeader header,
            AuthParams params) {
        String denied = header.get("deny");
        if (denied != null) {
            logger.info("Login refused by the server: {}", denied);
            sink.reportError(requestId, denied);
            return false;
        }
        return true;
    }

    protected BigInteger parseSessionKey(int version, AuthHeader header) {
        String key = header.get("key");
        return key == null || key.isEmpty() ? null : new BigInteger(key, 16);
    }

    protected void applyProtocolParams(int version, AuthHeader header, AuthParams params, ConnectionCallbacks sink) {
        String paperUser = header.get("paper");
        if (paperUser != null) {
            sink.onPaperUser(paperUser);
        }
    }

    protected void startAuthenticationWithType(int requestId, int version, AuthParams params, BigInteger keyForUpgrade,
            ChallengeUi challengeUi, TokenType tokenType) {
        logger.info("Starting authentication {} with token type {}", type, tokenType);
        startAuthentication(requestId, version, params, keyForUpgrade, challengeUi);
    }

    protected abstract void startAuthentication(int requestId, int version, AuthParams params, BigInteger keyForUpgrade,
            ChallengeUi challengeUi);

    protected void onError(int requestId, String message) {
        onError(requestId, message, null);
    }

    protected abstract void onError(int requestId, String message, Exception e);
}
