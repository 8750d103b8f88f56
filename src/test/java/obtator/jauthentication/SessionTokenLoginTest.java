/*
 * Drives AuthenticationHandler through both challenge exchanges, with AuthTestServer in the
 * server's role. Each test starts authentication, takes what the client sent, feeds back server
 * frames, and checks the reply bytes or the handler's static session state. The session token is
 * set through static methods of AuthenticationHandler, so it carries over from one test to the
 * next. The second test sets no token and passes empty options, and the client then opens with the
 * older message exchange.
 */
package obtator.jauthentication;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import obtator.jclient.login.LoginConfig;

/**
 * Session-token re-authentication (job 6) through AuthenticationHandler, AuthSession and SessionAuthMessage, with the
 * test playing the login server on the binary messages the client sends; also the answer to an old gateway's challenge.
 */
class SessionTokenLoginTest {

    /**
     * By default JUnit creates a new test instance for each test method, so each test gets its own
     * send queue and completion flag.
     */
    private final AuthTestServer server = new AuthTestServer();

    @Test
    void sessionTokenReauthenticationAnswersTheChallenge() throws Exception {
        LoginConfig login = new LoginConfig("user1", "secret");
        BigInteger k = new BigInteger(160, new SecureRandom());
        AuthenticationHandler.setCcpSessionToken(new SessionToken(k, TokenType.SOFT));
        AuthenticationHandler handler = server.handler(login);

        // With this options string, unlike the empty one in the old-exchange test, the client must
        // open with message 772 subtype 1.
        handler.onAuthStart(7, "38", "pv=1;soft=1;", new DefaultChallengeUi(server.sink()));
        AuthTestServer.Msg start = server.next();
        assertEquals(772, start.id);
        assertEquals(1, start.subtype);

        BigInteger challenge = new BigInteger(128, new SecureRandom());
        // The challenge travels as hex in the first field. The answer's second string must be the
        // SHA-1 of the challenge's magnitude bytes followed by those of k; a challenge of 0x80,
        // for example, hashes as the single byte 80. BigInteger's hex has no leading zeros, so the
        // client must format the digest the same way.
        AuthTestServer.feed(handler, AuthTestServer.frame(772, 2, challenge.toString(16), "", ""));
        AuthTestServer.Msg answer = server.next();
        assertEquals(772, answer.id);
        assertEquals(3, answer.subtype);
        byte[] expected = AuthTestServer.sha1(AuthTestServer.unsigned(challenge), AuthTestServer.unsigned(k));
        assertEquals(new BigInteger(1, expected).toString(16), answer.strings.get(1));

        // The 772 result and then the 771 result both report PASSED; after that, completion must
        // have been signalled and k kept as the current token.
        AuthTestServer.feed(handler, AuthTestServer.frame(772, 4, "", "", "PASSED"));
        AuthTestServer.feed(handler, AuthTestServer.frame(771, 3, "PASSED"));
        assertTrue(server.completed);
        assertEquals(k, AuthenticationHandler.getCurrentSessionToken().getValue());
    }

    @Test
    void oldChallengeProtocolAnswersTheChallenge() throws Exception {
        LoginConfig login = new LoginConfig("user1", "secret");
        AuthenticationHandler handler = server.handler(login);
        handler.onAuthStart(7, "38", "", new DefaultChallengeUi(server.sink()));
        byte[] request = server.sent.poll(5, TimeUnit.SECONDS);
        // Offset 8 skips the 8-byte frame header, so this reads the message id.
        assertEquals(1690, MessageCodec.decodeInt(request, 8));

        byte[] challenge = new byte[16];
        new SecureRandom().nextBytes(challenge);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Raw body of ints followed by the 16 challenge bytes, framed with the handler's own
        // header.
        for (int value : new int[] { 1691, 28, 1, 5, 16 }) {
            MessageCodec.writeInt(body, value);
        }
        body.write(challenge);
        AuthTestServer.feed(handler, AuthenticationHandler.addPacketHeader(body.toByteArray()));
        byte[] answer = server.sent.poll(5, TimeUnit.SECONDS);
        assertNotNull(answer, "no answer to the challenge");
        assertEquals(1692, MessageCodec.decodeInt(answer, 8));
        // Expected answer: MD5 of (MD5 of the password XORed byte by byte with the challenge),
        // found in the last 16 bytes of the reply. digest() resets the MessageDigest, so one
        // instance serves both hashes.
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] p = md5.digest("secret".getBytes());
        for (int i = 0; i < 16; i++) {
            p[i] ^= challenge[i];
        }
        byte[] r = md5.digest(p);
        assertArrayEquals(r, Arrays.copyOfRange(answer, answer.length - 16, answer.length));
    }

    @Test
    void failedReauthenticationClearsTheToken() throws Exception {
        LoginConfig login = new LoginConfig("user1", "secret");
        AuthenticationHandler.setCcpSessionToken(new SessionToken(new BigInteger(160, new SecureRandom()), TokenType.SOFT));
        AuthenticationHandler handler = server.handler(login);
        handler.onAuthStart(7, "38", "pv=1;soft=1;", new DefaultChallengeUi(server.sink()));
        // Takes the opening 772 message off the queue; FAILED in the third field of the result
        // must mark the session as failed.
        server.next();
        AuthTestServer.feed(handler, AuthTestServer.frame(772, 4, "", "", "FAILED"));
        assertTrue(AuthenticationHandler.isSessionFailed());
    }
}
