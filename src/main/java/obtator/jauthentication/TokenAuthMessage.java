package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.SwingUtilities;

import obtator.jutils.AppLog;

/**
 * Token authentication message
 */
public class TokenAuthMessage extends AuthMessage {

    /** The TYPE id. */
    public static final int TYPE_ID = 776;
    
    /** The account. */
    private String account;
    
    /** The token. */
    private String token;
    
    /** The status. */
    private String status;
    
	/**
	 * @param token  the token to set
	 */
	public void setToken(String token) {
		this.token = token;
	}
	
	/**
	 * Instantiates a new token auth message.
	 */
	public TokenAuthMessage() {
    }

    /**
     * Instantiates a new token auth message.
     *
     * @param receivedMessageId the rcvd message id
     */
    public TokenAuthMessage(int receivedMessageId) {
        // Used for a message built from an incoming code. The received code is stored as this
        // message's code.
        super(false);
        this.setSubtype(receivedMessageId);
    }

	/**
	 * Gets the type id.
	 *
	 * @return the type id
	 */
	@Override
	public int getMessageId() {
        return TYPE_ID;
    }

    /**
     * Reset.
     */
    @Override
    public void reset() {
        super.reset();
        setSubtype(0);
        account = null;
        token = null;
        status = null;
    }

    /**
     * Read body.
     *
     * @param buffer the buffer
     * @throws Exception the exception
     */
    @Override
    protected void readFields(ByteArrayInputStream buffer) throws Exception {
        // The fields are read in the same order writeBody writes them: account, token, status.
        account = readString(buffer);
        token = readString(buffer);
        status = readString(buffer);
    }

    /**
     * Write body.
     *
     * @param buffer the buffer
     * @throws Exception the exception
     */
    @Override
    protected void writeFields(ByteArrayOutputStream buffer) throws Exception {
        writeString(buffer, account);
        writeString(buffer, token);
        writeString(buffer, status);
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

        AuthMessage msg = null;
        // The code chooses the branch: 2 answers a challenge through the challenge window, 4
        // handles a result and 5 handles an error. Any other code is only logged.
        final int code = getSubtype();
        
        // 2 = challenge, 4 = result, 5 = error
        if (code == 2) {
            AppLog.logInfo("Received CHALLENGE");

            challengeWindow.show();
            
            // the challenge is answered on the Swing event thread
        	final UiTask uiTask = new UiTask(this, requestId, session, listener, challengeWindow, eventProcessor);
        	// The task is queued on the Swing event thread and this method returns at once, so the
        	// notifyResult call below runs before the challenge is answered.
        	SwingUtilities.invokeLater(uiTask);

        } else if (code == 4) {
            AppLog.logInfo("Received Result");

            // PASSED is checked first, so a passed result that also carries a token only gets
            // logged. A non-empty token in any other result is passed to the listener as message
            // text, ahead of the FAILED check.
            if ("PASSED".equals(status)) {
                String string = "Passed token authentication.";
                AppLog.logInfo(string);
            } else if (token != null && token.length() > 0) {
                listener.onMessage(requestId, token);
            } else if ("FAILED".equals(status)) {
                String string = "Failed token authentication.";
                AppLog.logInfo(string);
                listener.onMessage(requestId, "incorrect security code");
                // After a failed result the session token is cleared. No other status has this
                // effect here.
                session.setSessionToken(null);
            }
            
        } else if (code == 5) {
            AppLog.logInfo("Received ERROR");
            if ("EXPIRED".equals(status)) {
                String string = "Token expired.";
                AppLog.logInfo(string);
            }
            // Every error clears the session token, not only an expired one. EXPIRED only adds a
            // log line.
            session.setSessionToken(null);
        } else {
            AppLog.logMessage("Received unknown msg id " + code);
        }
        
        // msg is never assigned in this method, so the listener always gets null here, whatever
        // the code.
        listener.onAuthStep(requestId, msg);
    }

    /**
     * Account of.
     *
     * @param message the message
     * @return the string
     */
    static String accountOf(TokenAuthMessage message) {
        return message.account;
    }
}
