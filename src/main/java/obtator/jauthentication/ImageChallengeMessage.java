package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.SwingUtilities;

import obtator.jutils.AppLog;

/**
 * Security-code card (image) second factor, channel type 3. Subtypes: 1 client asks for the
 * challenge, 2 server sends the challenge image (bytes ImageIO can read), 3 client answers with
 * the text read from the card, 4 server sends the result. The open dialog is kept across a
 * resent image, so a new image replaces the one shown.
 */
public class ImageChallengeMessage extends AuthMessage {
    public static final int MESSAGE_ID = 773;

    private byte[] imageBytes;
    private String response;
    private String result;
    private ImageChallengeDialog dialog;

    public ImageChallengeMessage() {
    }

    public ImageChallengeMessage(int subtype) {
        super(false);
        setSubtype(subtype);
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    @Override
    public int getMessageId() {
        return MESSAGE_ID;
    }

    @Override
    public void reset() {
        super.reset();
        setSubtype(0);
        imageBytes = null;
        response = null;
        result = null;
    }

    @Override
    protected void readFields(ByteArrayInputStream stream) throws Exception {
        imageBytes = readBytes(stream);
        response = readString(stream);
        result = readString(stream);
    }

    @Override
    protected void writeFields(ByteArrayOutputStream stream) throws Exception {
        writeBytes(stream, imageBytes);
        writeString(stream, response);
        writeString(stream, result);
    }

    @Override
    public void process(int requestId, AuthSession session, AuthListener listener, ChallengeUi challengeUi,
            Dispatcher dispatcher) throws Exception {
        int subtype = getSubtype();
        if (subtype == 2) {
            AppLog.logInfo("Received IMAGE CHALLENGE");
            challengeUi.hideProgress();
            SwingUtilities.invokeLater(new ImageChallengeTask(this, requestId, session, listener, challengeUi, dispatcher));
        } else if (subtype == 4) {
            AppLog.logInfo("Received Result");
            if ("FAILED".equals(result)) {
                AppLog.logInfo("Failed image challenge authentication.");
                listener.onMessage(requestId, "incorrect security code");
            }
        } else {
            AppLog.logMessage("Received unknown msg id " + subtype);
        }
        listener.onAuthStep(requestId, null);
    }

    static ImageChallengeDialog getDialog(ImageChallengeMessage message) {
        return message.dialog;
    }

    static void setDialog(ImageChallengeMessage message, ImageChallengeDialog dialog) {
        message.dialog = dialog;
    }
}
