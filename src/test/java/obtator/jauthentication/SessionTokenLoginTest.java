package obtator.jauthentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.junit.jupiter.api.Test;

import obtator.jclient.login.LoginConfig;

/**
 * Session-token re-authentication (job 6) through AuthenticationHandler, AuthSession and SessionAuthMessage, with the
 * test playing the login server on the binary messages the client sends.
 */
class SessionTokenLoginTest {

    private final AuthTestServer server = new AuthTestServer();

    @Test
    void sessionTokenReauthenticationAnswersTheChallenge() throws Exception {
        LoginConfig login = new LoginConfig("user1", "secret");
        BigInteger k = new BigInteger(160, new SecureRandom());
        AuthenticationHandler.setCcpSessionToken(new SessionToken(k, TokenType.SOFT));
        AuthenticationHandler handler = server.handler(login);

        handler.onAuthStart(7, "38", "pv=1;soft=1;", new DefaultChallengeUi(server.sink()));
        AuthTestServer.Msg start = server.next();
        assertEquals(772, start.id);
        assertEquals(1, start.subtype);

        BigInteger challenge = new BigInteger(128, new SecureRandom());
        AuthTestServer.feed(handler, AuthTestServer.frame(772, 2, challenge.toString(16), "", ""));
        AuthTestServer.Msg answer = server.next();
        assertEquals(772, answer.id);
        assertEquals(3, answer.subtype);
        byte[] expected = AuthTestServer.sha1(AuthTestServer.unsigned(challenge), AuthTestServer.unsigned(k));
        assertEquals(new BigInteger(1, expected).toString(16), answer.strings.get(1));

        AuthTestServer.feed(handler, AuthTestServer.frame(772, 4, "", "", "PASSED"));
        AuthTestServer.feed(handler, AuthTestServer.frame(771, 3, "PASSED"));
        assertTrue(server.completed);
        assertEquals(k, AuthenticationHandler.getCurrentSessionToken().getValue());
    }

    @Test
    void failedReauthenticationClearsTheToken() throws Exception {
        LoginConfig login = new LoginConfig("user1", "secret");
        AuthenticationHandler.setCcpSessionToken(new SessionToken(new BigInteger(160, new SecureRandom()), TokenType.SOFT));
        AuthenticationHandler handler = server.handler(login);
        handler.onAuthStart(7, "38", "pv=1;soft=1;", new DefaultChallengeUi(server.sink()));
        server.next();
        AuthTestServer.feed(handler, AuthTestServer.frame(772, 4, "", "", "FAILED"));
        assertTrue(AuthenticationHandler.isSessionFailed());
    }
}
