/*
 * Plays the login server for tests of AuthenticationHandler. A dynamic proxy stands in for the
 * AuthHandler the handler talks to: it queues every byte array sent and sets a flag on completion.
 * frame and next build and take apart the binary frames used by both sides. A test builds the
 * handler with handler(), starts it, takes each sent message with next() and answers with
 * feed(frame(...)). The send queue, the sink call list and the completion flag are shared by every
 * proxy one instance makes, so one instance serves one test.
 */
package obtator.jauthentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import obtator.feature.TestSupport;
import obtator.jclient.login.LoginConfig;

/**
 * The login server side of the binary authentication tests: an AuthHandler and a sink for the
 * AuthenticationHandler under test that collect what the client sends, and frame helpers.
 */
class AuthTestServer {
    /**
     * A blocking queue, so next() can wait up to five seconds for a message that sendData adds on
     * any thread.
     */
    final LinkedBlockingQueue<byte[]> sent = new LinkedBlockingQueue<>();
    /**
     * Method names of every call to any sink() proxy, in call order.
     */
    final List<String> sinkCalls = new ArrayList<>();
    /**
     * Volatile, so a completion set on another thread is seen by the test thread.
     */
    volatile boolean completed;

    AuthenticationHandler handler(LoginConfig login) {
        return new AuthenticationHandler(context(login), AuthenticationHandler.AuthenticationType.MARKET_DATA_CONNECTION);
    }

    /**
     * Answers AuthHandler calls by method name. Any name not listed gets TestSupport.defaultValue
     * of its return type, so interface methods the tests do not care about need no case here.
     * getSession builds a new DefaultChallengeUi on each call, all of them on the one sink made
     * here.
     */
    AuthHandler context(LoginConfig login) {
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
                        return TestSupport.defaultValue(method.getReturnType());
                    }
                });
    }

    ConnectionCallbacks sink() {
        return (ConnectionCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ConnectionCallbacks.class }, (proxy, method, args) -> {
                    sinkCalls.add(method.getName());
                    return TestSupport.defaultValue(method.getReturnType());
                });
    }

    static final class Msg {
        int id;
        int subtype;
        final List<String> strings = new ArrayList<>();
    }

    /**
     * Takes the next sent frame and checks its layout: 4 ASCII marker bytes, a 4-byte length equal
     * to the rest of the frame (a 20-byte frame must carry 12), then the body. The body's first
     * int is read and dropped, the next two become id and subtype, and the remaining strings are
     * collected until the stream is empty.
     */
    Msg next() throws Exception {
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

    static void feed(AuthenticationHandler handler, byte[] frame) throws Exception {
        // Hands a server frame to the handler the way a connection would; 7 matches the value the
        // tests pass to onAuthStart.
        handler.onProtocolMessage(7, frame, frame.length);
    }

    /**
     * Builds a body in the layout next() reads (leading int 38, then id, subtype and each field in
     * order) and wraps it with the handler's own packet header.
     */
    static byte[] frame(int id, int subtype, String... fields) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        MessageCodec.writeInt(body, 38);
        MessageCodec.writeInt(body, id);
        MessageCodec.writeInt(body, subtype);
        for (String field : fields) {
            MessageCodec.writeString(body, field);
        }
        return AuthenticationHandler.addPacketHeader(body.toByteArray());
    }

    /**
     * Magnitude bytes of n as ByteUtils.stripSign leaves them. BigInteger.toByteArray can carry a
     * leading zero sign byte; for example, 128 encodes as 00 80.
     */
    static byte[] unsigned(BigInteger n) {
        return ByteUtils.stripSign(n.toByteArray());
    }

    /**
     * SHA-1 over the parts in order, that is, over their concatenation; with no parts it is the
     * hash of empty input.
     */
    static byte[] sha1(byte[]... parts) throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        for (byte[] part : parts) {
            sha1.update(part);
        }
        return sha1.digest();
    }
}
