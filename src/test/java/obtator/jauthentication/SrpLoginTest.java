package obtator.jauthentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.junit.jupiter.api.Test;

import obtator.jclient.login.LoginConfig;

/**
 * SRP password login (job 5) through AuthenticationHandler, AuthSession and SrpMessage, with the
 * test playing the login server on the binary messages the client sends.
 */
class SrpLoginTest {

    private static final BigInteger N = new BigInteger(
            "167609434410335061345139523764350090260135525329813904557420930309800865859473551531551523800013916573891864789934747039010546328480848979516637673776605610374669426214776197828492691384519453218253702788022233205683635831626913357154941914129985489522629902540768368409482248290641036967659389658897350067939");
    private static final BigInteger G = BigInteger.valueOf(2);

    private final AuthTestServer server = new AuthTestServer();

    @Test
    void passwordLoginAgreesOnTheSessionKey() throws Exception {
        LoginConfig login = new LoginConfig("user1", "secret");
        AuthenticationHandler handler = server.handler(login);
        String user = login.getDisplayName();

        handler.onAuthStart(7, "38", "pv=1;pwd=1;", new DefaultChallengeUi(server.sink()));
        AuthTestServer.Msg query = server.next();
        assertEquals(777, query.id);
        assertEquals(1, query.subtype);

        AuthTestServer.feed(handler, AuthTestServer.frame(777, 2, N.toString(16), G.toString(16), user, "", "", "", "", "", ""));
        AuthTestServer.Msg clientParams = server.next();
        assertEquals(3, clientParams.subtype);
        BigInteger a = new BigInteger(clientParams.strings.get(4), 16);

        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        BigInteger s = new BigInteger(1, salt);
        BigInteger x = new BigInteger(1, AuthTestServer.sha1(AuthTestServer.unsigned(s), AuthTestServer.sha1((user + ":" + "secret").getBytes("US-ASCII"))));
        BigInteger v = G.modPow(x, N);
        BigInteger b = new BigInteger(256, new SecureRandom());
        BigInteger bPub = v.multiply(BigInteger.valueOf(3)).add(G.modPow(b, N)).mod(N);
        AuthTestServer.feed(handler, AuthTestServer.frame(777, 4, "", "", "", s.toString(16), "", bPub.toString(16), "", "", ""));
        AuthTestServer.Msg proof = server.next();
        assertEquals(5, proof.subtype);

        BigInteger u = new BigInteger(1, AuthTestServer.sha1(AuthTestServer.unsigned(a), AuthTestServer.unsigned(bPub)));
        BigInteger secret = a.multiply(v.modPow(u, N)).modPow(b, N);
        BigInteger k = new BigInteger(1, AuthTestServer.sha1(AuthTestServer.unsigned(secret)));
        byte[] hn = AuthTestServer.sha1(AuthTestServer.unsigned(N));
        byte[] hg = AuthTestServer.sha1(AuthTestServer.unsigned(G));
        byte[] xor = new byte[hn.length];
        for (int i = 0; i < xor.length; i++) {
            xor[i] = (byte) (hn[i] ^ hg[i]);
        }
        BigInteger m1 = new BigInteger(1, AuthTestServer.sha1(xor, AuthTestServer.sha1(user.getBytes("US-ASCII")), AuthTestServer.unsigned(s), AuthTestServer.unsigned(a),
                AuthTestServer.unsigned(bPub), AuthTestServer.unsigned(k)));
        assertEquals(m1.toString(16), proof.strings.get(6));

        AuthTestServer.feed(handler, AuthTestServer.frame(777, 6, "", "", "", "", "", "", "", "", "PASSED"));
        assertTrue(server.completed);
        assertNotNull(AuthenticationHandler.getCurrentSessionToken());
        assertEquals(k, AuthenticationHandler.getCurrentSessionToken().getValue());
        assertTrue(server.sinkCalls.stream().noneMatch(c -> c.startsWith("report")), server.sinkCalls.toString());
    }
}
