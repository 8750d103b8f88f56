/*
 * Carries the challenge/response exchange of a second-factor login in one message type, whatever
 * the subtype. readFields and writeFields move all six fields in the same fixed order, so fields a
 * subtype doesn't use still go on the wire. process reacts to the two server subtypes, 2 and 4,
 * and reports each received message to the listener as one step. The package-level static
 * accessors expose the account, the response text and the SMS flag without public getters.
 */
package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.SwingUtilities;

import obtator.jutils.AppLog;

/**
 * Challenge/response second factor (channel type 5: hardware token, mobile app, QR code).
 * Subtypes: 1 client asks for a challenge (token subtype, e.g. "2a"), 2 server sends the challenge
 * (account), the token or phone text for the QR/SMS dialog (response) and the DSA-via-SMS flag,
 * 3 client answers with the security code, 4 server sends the result.
 */
public class ChallengeResponseMessage extends AuthMessage {
    public static final int MESSAGE_ID = 775;

    private String tokenSubType;
    private String account;
    private String response;
    private int dsaViaSms;
    private String securityCode;
    private String result;

    public ChallengeResponseMessage() {
    }

    /**
     * Sets only the subtype; every other field stays null or zero until set.
     */
    public ChallengeResponseMessage(int subtype) {
        super(false);
        setSubtype(subtype);
    }

    public ChallengeResponseMessage(int subtype, String tokenSubType) {
        this(subtype);
        this.tokenSubType = tokenSubType;
    }

    /**
     * Set before a subtype 3 answer is written.
     */
    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    @Override
    public int getMessageId() {
        return MESSAGE_ID;
    }

    @Override
    public void reset() {
        // Clears every field along with the base state, so nothing from an earlier read survives
        // into the next one.
        super.reset();
        setSubtype(0);
        tokenSubType = null;
        account = null;
        response = null;
        dsaViaSms = 0;
        securityCode = null;
        result = null;
    }

    @Override
    protected void readFields(ByteArrayInputStream stream) throws Exception {
        // This order must match writeFields exactly, or every later field is read from the wrong
        // bytes.
        tokenSubType = readString(stream);
        account = readString(stream);
        response = readString(stream);
        dsaViaSms = readInt(stream);
        securityCode = readString(stream);
        result = readString(stream);
    }

    @Override
    protected void writeFields(ByteArrayOutputStream stream) throws Exception {
        writeString(stream, tokenSubType);
        writeString(stream, account);
        writeString(stream, response);
        writeInt(stream, dsaViaSms);
        writeString(stream, securityCode);
        writeString(stream, result);
    }

    @Override
    public void process(int requestId, AuthSession session, AuthListener listener, ChallengeUi challengeUi,
            Dispatcher dispatcher) throws Exception {
        int subtype = getSubtype();
        if (subtype == 2) {
            AppLog.logInfo("Received CHALLENGE");
            challengeUi.hideProgress();
            // Progress is hidden on the calling thread first; the ChallengeTask then runs later on
            // the Swing event thread, so process returns without waiting for the user's answer.
            SwingUtilities.invokeLater(new ChallengeTask(this, requestId, session, listener, challengeUi, dispatcher));
        } else if (subtype == 4) {
            AppLog.logInfo("Received Result");
            // The constant is on the left so a null result is safe; a null or any other text is
            // neither logged nor reported.
            if ("PASSED".equals(result)) {
                AppLog.logInfo("Passed challenge/response authentication.");
            } else if ("FAILED".equals(result)) {
                AppLog.logInfo("Failed challenge/response authentication.");
                listener.onMessage(requestId, "incorrect security code");
            }
        } else {
            AppLog.logMessage("Received unknown msg id " + subtype);
        }
        // Reached for every subtype, including unknown ones, and for subtype 2 before the user has
        // answered.
        listener.onAuthStep(requestId, null);
    }

    static String getAccount(ChallengeResponseMessage message) {
        return message.account;
    }

    static String getResponse(ChallengeResponseMessage message) {
        return message.response;
    }

    static boolean isDsaViaSms(ChallengeResponseMessage message) {
        // Any nonzero value counts as set, for example 1 or -1.
        return message.dsaViaSms != 0;
    }
}
