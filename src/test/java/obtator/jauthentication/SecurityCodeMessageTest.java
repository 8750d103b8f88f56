package obtator.jauthentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A security-code answer without a challenge (mode below 36) must still read back field for field:
 * the reader expects the challenge from version 16 on.
 */
class SecurityCodeMessageTest {

    @Test
    void answerWithoutChallengeReadsBackAligned() throws Exception {
        SecurityCodeMessage answer = new SecurityCodeMessage(1, null);
        answer.setToken("123456");
        AuthMessage read = new MessageCodec().parseMessage(answer.getBytes());
        assertTrue(read instanceof SecurityCodeMessage);
        assertEquals(1, read.getSubtype());
        assertEquals("123456", ((SecurityCodeMessage) read).getToken());
        assertEquals(20, read.getVersion());
    }

    @Test
    void aChosenDeliveryMethodOutlivesTheNextCodeMessage() throws Exception {
        // OtpDeliveryTask writes the user's choice into the received message for the next one.
        MessageCodec codec = new MessageCodec();
        byte[] sent = new SecurityCodeMessage(5, null).getBytes();
        SecurityCodeMessage first = (SecurityCodeMessage) codec.parseMessage(sent);
        SecurityCodeMessage.applyDeliveryMethod(first, SecurityCodeMessage.DeliveryMethod.VOICE.code());
        SecurityCodeMessage next = (SecurityCodeMessage) codec.parseMessage(sent);
        assertEquals(2, SecurityCodeMessage.deliveryMethodOf(next));
    }
}
