package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;

/**
 * Session authentication message
 */
public class SessionAuthMessage extends AuthMessage {

    /** The TYPE id. */
    public static final int SIMPLE_TYPE_ID = 772;
    
    /** The Constant SIGNED_TYPE_ID. */
    public static final int SIGNED_TYPE_ID = 781;
    
    /** The Constant READ_ONLY_FAILED_MSG. */
    public static final String READ_ONLY_FAILED_MSG = "Failed read-only authentication";
    
    /** The session token. */
    private String sessionToken;
    
    /** The response. */
    private String  response;
    
    /** The result. */
    private String result;

    /** The payload. */
    private byte[] payload;
    
    /** The signature. */
    private byte[] signature;

    /**
     * @return  the payload
     */
    public byte[] getPayload() {
        return payload;
    }

    /**
     * @return  the session token
     */
    public String getSessionToken() {
        return sessionToken;
    }
    
    /**
     * @return True if the message has result content; False otherwise
     */
    public boolean hasResult() {
        return StringUtils.isNotEmpty(result);
    }
    
    /**
     * @return The failure reason if failure result; Null otherwise
     */
    public String getFailure() {
        // A result other than PASSED is returned as the failure reason, and so is an empty or null
        // result. Check hasResult first to tell "no result" apart from "failed".
        return "PASSED".equals(result) ? null : result;
    }
    
    /**
     * @return  True if the current message is a read-only message; False otherwise
     */
    public boolean isReadOnly() {
        // Code 3 is the code this class uses for its outgoing reply to a challenge.
        return getSubtype() == 3;
    }
    
    /**
     * @param response the response value
     */
    public void setResponse(String response) {
    	this.response = response;
    }
    
    /**
     * @param signature the signature
     */
    public void setSignature(byte[] signature) {
        this.signature = signature;
    }
    
    /**
     * Instantiates a new session auth message.
     */
    public SessionAuthMessage() {
    }

    /**
     * Instantiates a new session auth message.
     *
     * @param receivedId incoming message id
     */
    public SessionAuthMessage(int receivedId) {
        super(false);
        this.setSubtype(receivedId);
    }
    
    /**
     * Gets the message id.
     *
     * @return the message id
     */
    @Override
    public int getMessageId() {
        // The type id depends on whether a signature is set. Setting a signature turns the message
        // into the signed type, and writeBody then adds the signature bytes.
        return (signature != null) ? SIGNED_TYPE_ID : SIMPLE_TYPE_ID;
    }
    
    /**
     * Reset.
     */
    @Override
    public void reset() {
        super.reset();
        setSubtype(0);
        sessionToken = null;
        response = null;
        result = null;
        payload = null;
        signature = null;
    }
    
    /**
     * To string.
     *
     * @return the string
     */
    @Override
    public String toString() {
        return super.toString();
    }
    
    /**
     * Read body.
     *
     * @param buffer the buffer
     * @throws Exception the exception
     */
    @Override
    protected void readFields(ByteArrayInputStream buffer) throws Exception {
        sessionToken = readString(buffer);
        response = readString(buffer);
        result = readString(buffer);
        // The payload is read only when the incoming wire type is the signed id. A simple message
        // ends after the three strings.
        if (this.wireType == SIGNED_TYPE_ID) {
            this.payload = readBytes(buffer);
        }
    }

    /**
     * Write body.
     *
     * @param buffer the buffer
     * @throws Exception the exception
     */
    @Override
    protected void writeFields(ByteArrayOutputStream buffer) throws Exception {
        writeString(buffer, sessionToken);
        writeString(buffer, response);
        writeString(buffer, result);
        // This follows getMessageId, so a null signature writes no trailing bytes. The reader's
        // check on wireType has to agree with this for both sides to parse the same layout.
        if (getMessageId() == SIGNED_TYPE_ID) {
            writeBytes(buffer, signature);
        }
    }

    /**
     * Process.
     *
     * @param requestId the request id
     * @param session the session
     * @param listener the listener
     * @param challengeWindow the challenge window
     * @param eventProcessor the event processor
     * @throws Exception the exception
     */
    @Override
    public void process(int requestId, AuthSession session, AuthListener listener, ChallengeUi challengeWindow, Dispatcher eventProcessor) throws Exception {
        SessionAuthMessage msg = null;
        final int code = getSubtype();
        // 2 = challenge, 4 = result
        if (code == 2) {
            // response is the SHA-1 over the challenge and the session token value
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            // sessionToken holds the challenge as a hex string here. A malformed value makes
            // BigInteger throw NumberFormatException out of process. stripSign is applied so that
            // both values are hashed without a sign byte.
            sha1.update(ByteUtils.stripSign(new BigInteger(sessionToken, 16).toByteArray()));
            AppLog.logInfo("Session Token authentication: using token=" + session.getSessionToken());
            // The challenge is hashed first and then the session token value. Swapping the order
            // gives a different digest.
            sha1.update(ByteUtils.stripSign(session.getSessionToken().getValue().toByteArray()));
            // Signum 1 keeps the digest non-negative. toString(16) drops leading zeros, so the hex
            // reply can be shorter than 40 characters.
            BigInteger digest = new BigInteger(1, sha1.digest());
            msg = new SessionAuthMessage(3);
            msg.setResponse(digest.toString(16));
            // The reply becomes the signed type only if the session has a signature. Otherwise it
            // goes out as the simple type.
            msg.setSignature(session.getSignature());
        } else if (code == 4) {
            AppLog.logInfo("Received Result");
            boolean isPassed = "PASSED".equals(result);
            if (isPassed) {
                AuthenticationHandler.setSessionFailed(false);
                AppLog.logInfo("Passed session token authentication.");
            } else {
                // Any result other than PASSED marks the session as failed, including an empty
                // one. Only FAILED is logged.
                AuthenticationHandler.setSessionFailed(true);
            	boolean isFailed = "FAILED".equals(result);
                if (isFailed) {
                	AppLog.logInfo("Failed session token authentication.");
                }
                // The read-only failure text is shown only for permanent token types. In every
                // case the token is then cleared.
                boolean isReadOnly = TokenType.isPermanent(session.getTokenType());
                if (isReadOnly) {
                    listener.onMessage(requestId, READ_ONLY_FAILED_MSG);
                }
                session.setSessionToken(null);
            }
        } else {
            AppLog.logMessage("Received unknown msg id " + code);
        }
        
        // msg is non-null only after a challenge. After a result or an unknown code the listener
        // gets null.
        listener.onAuthStep(requestId, msg);
    }

    /**
     * Send signed result.
     *
     * @param requestId the request id
     * @param sessionToken the session token
     * @param result the result
     * @param signature the signature
     * @param listener the listener
     */
    public static void sendSignedResult(int requestId, String sessionToken, BigInteger result, byte[] signature, AuthListener listener) {
        // This builds the same code 3 reply as the challenge branch, but from a response that has
        // already been computed. The sessionToken parameter is not used.
        final SessionAuthMessage msg = new SessionAuthMessage(3);
        msg.setResponse(result.toString(16));
        msg.setSignature(signature);
        listener.onAuthStep(requestId, msg);
    }
}
