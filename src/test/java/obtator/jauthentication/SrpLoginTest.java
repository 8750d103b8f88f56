package obtator.jauthentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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

    private final LinkedBlockingQueue<byte[]> sent = new LinkedBlockingQueue<>();
    private final List<String> sinkCalls = new ArrayList<>();
    private volatile boolean completed;

    @Test
    void passwordLoginAgreesOnTheSessionKey() throws Exception {
        LoginConfig login = new LoginConfig("user1", "secret");
        AuthenticationHandler handler = new AuthenticationHandler(context(login),
                AuthenticationHandler.AuthenticationType.MARKET_DATA_CONNECTION);
        String user = login.getDisplayName();

        handler.onAuthStart(7, "38", "pv=1;pwd=1;", new DefaultChallengeUi(sink()));
        Msg query = next();
        assertEquals(777, query.id);
        assertEquals(1, query.subtype);

        feed(handler, frame(777, 2, N.toString(16), G.toString(16), user, "", "", "", "", "", ""));
        Msg clientParams = next();
        assertEquals(3, clientParams.subtype);
        BigInteger a = new BigInteger(clientParams.strings.get(4), 16);

        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        BigInteger s = new BigInteger(1, salt);
        BigInteger x = new BigInteger(1, sha1(unsigned(s), sha1((user + ":" + "secret").getBytes("US-ASCII"))));
        BigInteger v = G.modPow(x, N);
        BigInteger b = new BigInteger(256, new SecureRandom());
        BigInteger bPub = v.multiply(BigInteger.valueOf(3)).add(G.modPow(b, N)).mod(N);
        feed(handler, frame(777, 4, "", "", "", s.toString(16), "", bPub.toString(16), "", "", ""));
        Msg proof = next();
        assertEquals(5, proof.subtype);

        BigInteger u = new BigInteger(1, sha1(unsigned(a), unsigned(bPub)));
        BigInteger secret = a.multiply(v.modPow(u, N)).modPow(b, N);
        BigInteger k = new BigInteger(1, sha1(unsigned(secret)));
        byte[] hn = sha1(unsigned(N));
        byte[] hg = sha1(unsigned(G));
        byte[] xor = new byte[hn.length];
        for (int i = 0; i < xor.length; i++) {
            xor[i] = (byte) (hn[i] ^ hg[i]);
        }
        BigInteger m1 = new BigInteger(1, sha1(xor, sha1(user.getBytes("US-ASCII")), unsigned(s), unsigned(a),
                unsigned(bPub), unsigned(k)));
        assertEquals(m1.toString(16), proof.strings.get(6));

        feed(handler, frame(777, 6, "", "", "", "", "", "", "", "", "PASSED"));
        assertTrue(completed);
        assertNotNull(AuthenticationHandler.getCurrentSessionToken());
        assertEquals(k, AuthenticationHandler.getCurrentSessionToken().getValue());
        assertTrue(sinkCalls.stream().noneMatch(c -> c.startsWith("report")), sinkCalls.toString());
    }

    private AuthHandler context(LoginConfig login) {
        ConnectionCallbacks sink = sink();
        return (AuthHandler) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { AuthHandler.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getSettings":
                        return sink;
                    case "getLogin":
                        return login;
                    case "sendData":
                        sent.add((byte[]) args[0]);
                        return null;
                    case "onAuthenticationCompleted":
                        completed = true;
                        return null;
                    case "getSession":
                        return new DefaultChallengeUi(sink);
                    case "getTokenType":
                        return TokenType.PWD;
                    default:
                        return defaultValue(method.getReturnType());
                    }
                });
    }

    private ConnectionCallbacks sink() {
        return (ConnectionCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ConnectionCallbacks.class }, (proxy, method, args) -> {
                    sinkCalls.add(method.getName());
                    return defaultValue(method.getReturnType());
                });
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        return null;
    }

    private static final class Msg {
        int id;
        int subtype;
        final List<String> strings = new ArrayList<>();
    }

    private Msg next() throws Exception {
        byte[] frame = sent.poll(5, TimeUnit.SECONDS);
        assertNotNull(frame, "no message sent");
        assertEquals("#%#%", new String(frame, 0, 4, "US-ASCII"));
        assertEquals(frame.length - 8, MessageCodec.decodeInt(frame, 4));
        ByteArrayInputStream in = new ByteArrayInputStream(frame, 8, frame.length - 8);
        Msg msg = new Msg();
        MessageCodec.readInt(in);
        msg.id = MessageCodec.readInt(in);
        msg.subtype = MessageCodec.readInt(in);
        while (in.available() > 0) {
            msg.strings.add(MessageCodec.readString(in));
        }
        return msg;
    }

    private static void feed(AuthenticationHandler handler, byte[] frame) throws Exception {
        handler.onProtocolMessage(7, frame, frame.length);
    }

    private static byte[] frame(int id, int subtype, String... fields) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        MessageCodec.writeInt(body, 38);
        MessageCodec.writeInt(body, id);
        MessageCodec.writeInt(body, subtype);
        for (String field : fields) {
            MessageCodec.writeString(body, field);
        }
        return AuthenticationHandler.addPacketHeader(body.toByteArray());
    }

    private static byte[] unsigned(BigInteger n) {
        return ByteUtils.stripSign(n.toByteArray());
    }

    private static byte[] sha1(byte[]... parts) throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        for (byte[] part : parts) {
            sha1.update(part);
        }
        return sha1.digest();
    }
}
