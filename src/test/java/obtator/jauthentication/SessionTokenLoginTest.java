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
 * Session-token re-authentication (job 6) through AuthenticationHandler, AuthSession and SessionAuthMessage, with the
 * test playing the login server on the binary messages the client sends.
 */
class SessionTokenLoginTest {


    private final LinkedBlockingQueue<byte[]> sent = new LinkedBlockingQueue<>();
    private final List<String> sinkCalls = new ArrayList<>();
    private volatile boolean completed;

    @Test
    void sessionTokenReauthenticationAnswersTheChallenge() throws Exception {
        LoginConfig login = new LoginConfig("user1", "secret");
        BigInteger k = new BigInteger(160, new SecureRandom());
        AuthenticationHandler.setCcpSessionToken(new SessionToken(k, TokenType.SOFT));
        AuthenticationHandler handler = new AuthenticationHandler(context(login),
                AuthenticationHandler.AuthenticationType.MARKET_DATA_CONNECTION);

        handler.onAuthStart(7, "38", "pv=1;soft=1;", new DefaultChallengeUi(sink()));
        Msg start = next();
        assertEquals(772, start.id);
        assertEquals(1, start.subtype);

        BigInteger challenge = new BigInteger(128, new SecureRandom());
        feed(handler, frame(772, 2, challenge.toString(16), "", ""));
        Msg answer = next();
        assertEquals(772, answer.id);
        assertEquals(3, answer.subtype);
        assertEquals(new BigInteger(1, sha1(unsigned(challenge), unsigned(k))).toString(16), answer.strings.get(1));

        feed(handler, frame(772, 4, "", "", "PASSED"));
        feed(handler, frame(771, 3, "PASSED"));
        assertTrue(completed);
        assertEquals(k, AuthenticationHandler.getCurrentSessionToken().getValue());
    }

    @Test
    void failedReauthenticationClearsTheToken() throws Exception {
        LoginConfig login = new LoginConfig("user1", "secret");
        AuthenticationHandler.setCcpSessionToken(new SessionToken(new BigInteger(160, new SecureRandom()), TokenType.SOFT));
        AuthenticationHandler handler = new AuthenticationHandler(context(login),
                AuthenticationHandler.AuthenticationType.MARKET_DATA_CONNECTION);
        handler.onAuthStart(7, "38", "pv=1;soft=1;", new DefaultChallengeUi(sink()));
        next();
        feed(handler, frame(772, 4, "", "", "FAILED"));
        assertTrue(AuthenticationHandler.isSessionFailed());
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
