package obtator.jauthentication.crypt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.SignatureException;

import org.junit.jupiter.api.Test;

import obtator.jfix.FixMessage;

/**
 * FIX message signing after an own-encryption login (job 18): the client signs each FIX message
 * with its half's MAC key and scrambles the body with the chained key; the login server, holding
 * the same half of the key block, verifies and unscrambles them in order.
 */
class FixMessageSignerTest {

    private static String fix(String body) {
        StringBuffer sb = new StringBuffer();
        FixMessage.appendField(sb, 8, FixMessage.BEGIN_STRING);
        FixMessage.appendField(sb, 9, String.valueOf(body.length()));
        sb.append(body);
        FixMessage.appendChecksum(sb, sb.toString());
        return sb.toString();
    }

    @Test
    void theServerVerifiesASequenceOfSignedMessages() throws Exception {
        MessageCipher client = CipherContextFactory.createWrapper(ContextWrapperTest.session(), false);
        MessageCipher server = CipherContextFactory.createWrapper(ContextWrapperTest.session(), false);
        Object lock = new Object();
        for (int seq = 1; seq <= 5; seq++) {
            String body = "35=0\u000134=" + seq + "\u000149=CLIENT\u000156=SERVER\u0001112=TEST-" + seq + "\u0001";
            String signed;
            synchronized (lock) {
                signed = FixMessageSigner.signString(fix(body), client, 1, lock);
            }
            assertEquals(signed.indexOf("\u00019="), signed.lastIndexOf("\u00019="), "one body length field: " + signed);
            String verified;
            synchronized (lock) {
                verified = FixMessageSigner.verifyString(signed, server, 2, lock);
            }
            assertEquals(body, verified.substring(verified.indexOf("35="), verified.indexOf("8349=")));
        }
    }

    @Test
    void aChangedMessageFailsTheSignature() throws Exception {
        MessageCipher client = CipherContextFactory.createWrapper(ContextWrapperTest.session(), false);
        char[] signed = FixMessageSigner.signString(fix("35=0\u000149=CLIENT\u000156=SERVER\u0001"), client, 3, new Object())
                .toCharArray();
        signed[new String(signed).lastIndexOf("8349=") - 2] ^= 1;
        assertThrows(SignatureException.class, () -> FixMessageSigner.verifyString(new String(signed),
                CipherContextFactory.createWrapper(ContextWrapperTest.session(), false), 4, new Object()));
    }
}
