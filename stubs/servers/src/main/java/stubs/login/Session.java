package stubs.login;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import stubs.Activity;
import stubs.Log;

/**
 * Stand-in login server: one client connection. What it answers is computed from what the client
 * sends and from the user file:
 * <ul>
 * <li>528 misc-URLs request: 529 with the links, the bulletin URL and the ads host pointing at the
 * HTTP stand-in, the demo flags and the users the file marks as demo users; then the connection
 * closes;</li>
 * <li>532 secure connect (own encryption): 533 with the server's half of the key exchange
 * ({@link SecureChannel}); from then on frames travel inside 534;</li>
 * <li>521 connect request: 520 auth start for the user (password by SRP, or the session token held
 * from an earlier login; the user's second-factor channels), or 519/524 for the special users; a
 * demo request (the client's e-mail and demo type, the consent as extra data) logs in the user the
 * file marks as the demo user of that type, named in the 520 ({@code login=}); a paper flag makes
 * the 523 answer with the user's paper account ({@code paper=});</li>
 * <li>the binary messages of the password check (777) and of the second factors (773 card image,
 * 774 SMS/voice code, 775 challenge/response and QR, 776 temporary code, 772 session token);</li>
 * <li>then 771 finish, 523 connect response, and FIX: heartbeats every few seconds, answers to test
 * requests, a test request now and then.</li>
 * <li>user options: update-required gets 519 code 10 after the password; backup gets 527 (the
 * second plain port as hot-backup host) before 523, and the session drops 3 s after the login.</li>
 * </ul>
 */
final class Session implements Runnable {

    private static final int NS_VERSION = 38;
    private static final int NS_ERROR_RESPONSE = 519;
    private static final int NS_AUTH_START = 520;
    private static final int NS_CONNECT_REQUEST = 521;
    private static final int NS_CONNECT_RESPONSE = 523;
    private static final int NS_REDIRECT = 524;
    private static final int NS_MISC_URLS_REQUEST = 528;
    private static final int NS_MISC_URLS_RESPONSE = 529;
    private static final int NS_HEART_BEAT = 531;
    private static final int NS_SECURE_CONNECT = 532;
    private static final int NS_SECURE_CONNECTION_START = 533;
    private static final int NS_SECURE_MESSAGE = 534;
    private static final int NS_SECURE_ERROR = 535;
    private static final int NS_NEWCOMMPORTTYPE = 526;
    private static final int NS_BACKUP_HOST = 527;

    private static final int ERROR_BAD_USERNAME = 1;
    private static final int ERROR_LOCKOUT = 5;
    private static final int ERROR_PASSWORD_EXPIRED = 6;
    private static final int ERROR_REJECTED = 8;
    private static final int ERROR_UPDATE_REQUIRED = 10;
    private static final int ERROR_DEMO_NOT_ALLOCATED = 11;

    /** Flag of the connect request: the client holds a soft session token. */
    private static final int FLAG_SOFT_TOKEN = 0x10;
    /** Flags of the connect request: a paper login, and the production login mapped to paper. */
    private static final int FLAG_PAPER = 0x800;
    private static final int FLAG_PAPER_CONNECT = 0x2000;
    /** Flags of the connect request's optional fields, in their order; extra data and client marked. */
    private static final int[] FIELD_FLAGS = {0x4, 0x8, 0x20, 0x80, 0x1000, 0x20000, 0x100000, 0x200000, 0x800000, 0x2000000};
    private static final int FLAG_EXTRA_DATA = 0x20000;
    private static final int FLAG_CLIENT = 0x2000000;
    private static final int MAX_ATTEMPTS = 3;
    private static final long TEMP_CODE_VALIDITY_MS = 10 * 60 * 1000L;
    private static final long HEARTBEAT_MS = 5000;
    private static final long TEST_REQUEST_MS = 30000;
    private static final int LOGIN_READ_TIMEOUT_MS = 300000;
    private static final int FIX_READ_TIMEOUT_MS = 60000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final LoginServer server;
    private final Socket socket;
    private final boolean tls;
    private final boolean redirectTarget;
    private final int id;
    private final String who;
    private OutputStream out;
    private boolean closed;

    private SecureChannel secure;
    private String loginName;
    private Users.User user;
    private Srp srp;
    private BigInteger sessionKey;
    private boolean loggedIn;
    private boolean readOnly;
    private boolean demo;
    private boolean paper;
    private long loginTime;
    /** The other session of this user the client was told about (523 competitor), until it takes over. */
    private Session competitor;
    private boolean competesWithElsewhere;
    private int fixSeq;
    private ScheduledFuture<?> heartbeat;

    /** The second factor under way: what the client must answer, when it was issued, tries so far. */
    private String expected;
    private long issuedAt;
    private int attempts;

    Session(LoginServer server, Socket socket, boolean tls, boolean redirectTarget, int id) {
        this.server = server;
        this.socket = socket;
        this.tls = tls;
        this.redirectTarget = redirectTarget;
        this.id = id;
        this.who = "login#" + id + (tls ? "/tls" : "") + (redirectTarget ? "/redirected" : "");
    }

    @Override
    public void run() {
        Activity.CONNECTIONS.incrementAndGet();
        Log.info(who, "connection from %s", socket.getRemoteSocketAddress());
        try {
            socket.setSoTimeout(LOGIN_READ_TIMEOUT_MS);
            socket.setTcpNoDelay(true);
            out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (!socket.isClosed()) {
                Wire.Unit unit = Wire.read(in);
                if (unit.fix) {
                    onFix(new String(unit.bytes, StandardCharsets.ISO_8859_1));
                } else {
                    onPayload(unit.bytes);
                }
            }
        } catch (EOFException | SocketException e) {
            Log.info(who, "closed by the client");
        } catch (SocketTimeoutException e) {
            Log.info(who, "client silent too long, closing");
        } catch (Exception e) {
            Log.error(who, "session ended", e);
        } finally {
            close();
        }
    }

    private synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (heartbeat != null) {
            heartbeat.cancel(false);
        }
        if (loggedIn) {
            loggedIn = false;
            Activity.SESSIONS.remove(id);
            server.loggedIn.remove(user.name.toLowerCase(Locale.ROOT), this);
            Log.info(who, "%s logged out", user.name);
        }
        Activity.CONNECTIONS.decrementAndGet();
        try {
            socket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    // ---- sending

    /** Sends one frame; inside 534 once the own-encryption channel is up. */
    private synchronized void send(byte[] payload) throws IOException {
        if (secure != null) {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            Wire.writeFrame(frame, payload);
            try {
                payload = Wire.ns(false, NS_VERSION, NS_SECURE_MESSAGE, secure.encrypt(frame.toByteArray()));
            } catch (Exception e) {
                throw new IOException("cannot encrypt", e);
            }
        }
        Wire.writeFrame(out, payload);
    }

    private void sendNs(int type, String... fields) throws IOException {
        byte[] payload = Wire.ns(false, NS_VERSION, type, fields);
        Log.info(who, "-> %s", new String(payload, StandardCharsets.ISO_8859_1));
        send(payload);
    }

    private void sendAuth(int msgId, int subtype, Object... values) throws IOException {
        byte[] payload = AuthMsg.encode(msgId, subtype, values);
        Log.info(who, "-> %s", AuthMsg.parse(payload));
        send(payload);
    }

    private synchronized void sendFix(String type, String... tagValues) throws IOException {
        byte[] msg = Wire.fix(type, ++fixSeq, tagValues);
        out.write(msg);
        out.flush();
    }

    // ---- login phase

    private void onPayload(byte[] payload) throws Exception {
        if (payload.length > 0 && payload[0] == 0) {
            AuthMsg msg = AuthMsg.parse(payload);
            Log.info(who, "<- %s", msg);
            onAuth(msg);
            return;
        }
        String text = new String(payload, StandardCharsets.ISO_8859_1);
        Wire.Ns ns = Wire.parseNs(text);
        if (ns.type != NS_SECURE_MESSAGE) {
            Log.info(who, "<- %s", ns.type == NS_CONNECT_REQUEST ? ns.version + ";521;" + ns.field(0) + ";..." : text);
        }
        switch (ns.type) {
        case NS_MISC_URLS_REQUEST:
            onMiscUrls();
            break;
        case NS_SECURE_CONNECT:
            onSecureConnect(ns);
            break;
        case NS_SECURE_MESSAGE:
            if (secure == null) {
                sendNs(NS_SECURE_ERROR, "no secure channel", "1");
                return;
            }
            byte[] frame = secure.decrypt(Wire.Ns.body(text).replace(";", ""));
            byte[] inner = new byte[frame.length - 8];
            System.arraycopy(frame, 8, inner, 0, inner.length);
            onPayload(inner);
            break;
        case NS_CONNECT_REQUEST:
            onConnectRequest(ns);
            break;
        case NS_HEART_BEAT:
            break;
        case NS_NEWCOMMPORTTYPE:
            if ("makeRW".equals(ns.field(0))) {
                Log.info(who, "%s switches this session to read-write", user == null ? "?" : user.name);
                readOnly = false;
                takeOver();
            }
            break;
        default:
            Log.info(who, "NS message %d not handled by the stand-in", ns.type);
        }
    }

    /** 529: every address the launcher asks this for points at the HTTP stand-in. */
    private void onMiscUrls() throws IOException {
        String http = server.httpBase();
        List<String> items = new ArrayList<>();
        String[][] links = {
            {"LINK", "/help/login"}, {"HELP", "/help/index"}, {"loginHelp", "/help/login"},
            {"CODE_HELP", "/help/security-code"}, {"CHALLENGE_HELP", "/help/challenge"},
            {"authHelp", "/help/authentication"}, {"sdsaHelp", "/help/second-device"},
            {"bingoHelp", "/help/card"}, {"passResetDefault", "/help/password-reset"},
            {"passChangeIb", "/help/password-change"}, {"accountStatus", "/help/account-status"},
            {"paperAccountCreation", "/help/paper-account"}, {"customerService", "/help/customer-service"},
        };
        for (String[] l : links) {
            items.add(l[0] + "=" + http + l[1]);
        }
        items.add("region_webserver=" + http.replaceFirst("^https?://", ""));
        items.add("region_dam=" + server.httpsHostPort());
        items.add("gstat=" + http + "/gstat");
        List<String> demo = new ArrayList<>();
        for (Users.User u : server.users().read().values()) {
            for (String o : u.options) {
                if (o.startsWith("demo=")) {
                    demo.add(u.name + ":" + o.substring(5));
                }
            }
        }
        items.add("wbDemoDirect=0");
        items.add("demoUser=" + (demo.isEmpty() ? 0 : 1));
        if (!demo.isEmpty()) {
            items.add("additionalDemoUsers=" + String.join(",", demo));
        }
        Log.info(who, "-> 38;529; with %d settings (links, region_dam=%s, gstat, demo users %s)", items.size(),
                server.httpsHostPort(), demo);
        send(Wire.ns(false, NS_VERSION, NS_MISC_URLS_RESPONSE, items.toArray(new String[0])));
        close();
    }

    private void onSecureConnect(Wire.Ns ns) throws IOException {
        try {
            String[] answer = new String[1];
            SecureChannel channel = SecureChannel.accept(server.channelKeys(), ns.field(2), ns.field(3), answer);
            byte[] payload = (NS_VERSION + ";" + NS_SECURE_CONNECTION_START + ";" + answer[0]).getBytes(StandardCharsets.ISO_8859_1);
            Log.info(who, "-> 38;533;<server random, DH value, signature, 3 certificates>");
            Wire.writeFrame(out, payload);
            secure = channel;
        } catch (Exception e) {
            Log.error(who, "own-encryption handshake", e);
            sendNs(NS_SECURE_ERROR, "Secure connection could not be set up: " + e.getMessage(), "0");
        }
    }

    private void onConnectRequest(Wire.Ns ns) throws IOException {
        loginName = ns.field(0);
        int flags = parseInt(ns.field(1));
        paper = (flags & (FLAG_PAPER | FLAG_PAPER_CONNECT)) != 0;
        Log.info(who, "connect request of %s: flags 0x%x, paper %s", loginName, flags, paper ? "yes" : "no");
        String extra = null;
        String email = null;
        String demoType = null;
        for (int i = 2, f = 0; f < FIELD_FLAGS.length; f++) {
            if ((flags & FIELD_FLAGS[f]) == 0) {
                continue;
            }
            if (FIELD_FLAGS[f] == FLAG_EXTRA_DATA) {
                extra = new String(Base64.getDecoder().decode(ns.field(i)), StandardCharsets.UTF_8);
            } else if (FIELD_FLAGS[f] == FLAG_CLIENT) {
                email = ns.field(i);
                demoType = ns.field(i + 1);
            }
            i++;
        }
        demo = email != null;
        user = demo ? demoUser(demoType) : server.users().find(loginName);
        if (demo) {
            Log.info(who, "demo request: e-mail %s, demo type %s, %s; demo user %s", email, demoType, extra,
                    user == null ? "none" : user.name);
            if (user == null) {
                Activity.FAILED_LOGINS.incrementAndGet();
                sendNs(NS_ERROR_RESPONSE, String.valueOf(ERROR_DEMO_NOT_ALLOCATED), "No demo account could be allocated");
                return;
            }
            loginName = user.name;
        }
        if (user == null) {
            Activity.FAILED_LOGINS.incrementAndGet();
            sendNs(NS_ERROR_RESPONSE, String.valueOf(ERROR_BAD_USERNAME), "Unknown user name");
            return;
        }
        if (user.has("locked")) {
            Activity.FAILED_LOGINS.incrementAndGet();
            sendNs(NS_ERROR_RESPONSE, String.valueOf(ERROR_LOCKOUT), "The account is locked after too many failed logins");
            return;
        }
        if (user.has("demo-unallocated")) {
            Activity.FAILED_LOGINS.incrementAndGet();
            sendNs(NS_ERROR_RESPONSE, String.valueOf(ERROR_DEMO_NOT_ALLOCATED), "No demo account could be allocated");
            return;
        }
        if (user.has("redirect") && !redirectTarget) {
            sendNs(NS_REDIRECT, "127.0.0.1", String.valueOf(server.plainPort() + 2));
            return;
        }
        BigInteger held = server.sessionKeys.get(user.name.toLowerCase(Locale.ROOT));
        boolean soft = (flags & FLAG_SOFT_TOKEN) != 0 && held != null
                && ns.fields.get(ns.fields.size() - 1).equalsIgnoreCase(shortHash(held));
        List<String> start = new ArrayList<>();
        start.add("pv=1");
        start.add("pwd=" + (soft ? 0 : 1));
        start.add("soft=" + (soft ? 1 : 0));
        start.add("mode=36");
        start.add("longpwd=1");
        if (demo) {
            start.add("login=" + user.name);
        }
        if (user.factors.length > 0 && !soft) {
            List<String> types = new ArrayList<>();
            for (String f : user.factors) {
                types.add(channel(f));
            }
            start.add("types=" + String.join(",", types));
        }
        if (soft) {
            sessionKey = held;
        }
        sendNs(NS_AUTH_START, start.toArray(new String[0]));
    }

    /** The user the file marks as the demo user of that type ({@code demo=<type>}), or null. */
    private Users.User demoUser(String type) throws IOException {
        for (Users.User u : server.users().read().values()) {
            if (u.has("demo=" + String.valueOf(type).toLowerCase(Locale.ROOT))) {
                return u;
            }
        }
        return null;
    }

    /** The channel id the launcher knows for a factor of the user file. */
    private static String channel(String factor) {
        switch (factor) {
        case "card": return "3";
        case "sms": return "4.1";
        case "voice": return "4.2";
        case "challenge": return "5.1";
        case "qr": return "5.2a";
        case "temp": return "6";
        default: throw new IllegalArgumentException("unknown factor " + factor);
        }
    }

    private void onAuth(AuthMsg m) throws Exception {
        if (user == null) {
            Log.info(who, "authentication message before a connect request, ignored");
            return;
        }
        switch (m.id) {
        case AuthMsg.SRP:
            onSrp(m);
            break;
        case AuthMsg.SESSION_AUTH:
        case AuthMsg.SESSION_AUTH_SIGNED:
            onSessionToken(m);
            break;
        case AuthMsg.IMAGE:
            onCard(m);
            break;
        case AuthMsg.SECURITY_CODE:
            onSecurityCode(m);
            break;
        case AuthMsg.CHALLENGE:
            onChallenge(m);
            break;
        case AuthMsg.TOKEN_AUTH:
            onTemporaryCode(m);
            break;
        case AuthMsg.FINISH:
            if (m.subtype == 6) {
                if (user.has("readonly") && srp != null && sessionKey != null) {
                    Log.info(who, "%s takes the read-only login", user.name);
                    readOnly = true;
                    finish();
                } else {
                    Log.info(who, "%s asks for a read-only login, which is not offered", user.name);
                    sendNs(NS_ERROR_RESPONSE, String.valueOf(ERROR_REJECTED), "A read-only login is not offered to this user");
                }
            }
            break;
        default:
            Log.info(who, "message %d not handled", m.id);
        }
    }

    /** SRP: 1 query -> 2 (N, g, user); 3 (A) -> 4 (salt, B); 5 (M1) -> 6 (result). */
    private void onSrp(AuthMsg m) throws Exception {
        switch (m.subtype) {
        case 1:
            // A demo login carries no password of the user (the launcher's demo password is blank).
            srp = new Srp(loginName, demo ? "" : user.password);
            sendAuth(AuthMsg.SRP, 2, Srp.N.toString(16), Srp.G.toString(16), loginName);
            break;
        case 3:
            if (srp == null || !srp.setClientPublic(m.str(4))) {
                sendAuth(AuthMsg.SRP, 6, null, null, null, null, null, null, null, "Bad key exchange", "FAILED");
                return;
            }
            sendAuth(AuthMsg.SRP, 4, null, null, null, srp.saltHex(), null, srp.serverPublicHex());
            break;
        case 5:
            if (srp == null || !srp.checkProof(m.str(6))) {
                Activity.FAILED_LOGINS.incrementAndGet();
                Log.info(who, "wrong password for %s", user.name);
                sendAuth(AuthMsg.SRP, 6, null, null, null, null, null, null, null, "Invalid user name or password", "FAILED");
                return;
            }
            sessionKey = srp.sessionKey();
            server.sessionKeys.put(user.name.toLowerCase(Locale.ROOT), sessionKey);
            if (user.has("needssl") && !tls) {
                Log.info(who, "%s must log in over TLS", user.name);
                sendAuth(AuthMsg.SRP, 6, null, null, null, null, null, null, null, "Secure connection required", "NEEDSSL");
                return;
            }
            sendAuth(AuthMsg.SRP, 6, null, null, null, null, null, null, null, "Password accepted", "PASSED");
            afterPassword();
            break;
        default:
            Log.info(who, "SRP step %d not expected", m.subtype);
        }
    }

    /** After the password: notices for the user, then the second factor (the client starts it) or done. */
    private void afterPassword() throws IOException {
        if (user.has("expired")) {
            sendNs(NS_ERROR_RESPONSE, String.valueOf(ERROR_PASSWORD_EXPIRED), "The password has expired");
            return;
        }
        if (user.has("update-required")) {
            sendNs(NS_ERROR_RESPONSE, String.valueOf(ERROR_UPDATE_REQUIRED), "This version must be updated to log in");
            return;
        }
        if (user.factors.length == 0) {
            finish();
        }
    }

    /** 772: 1 -> 2 (challenge); 3 (response = SHA1(challenge | K)) -> 4 (result), finish. */
    private void onSessionToken(AuthMsg m) throws Exception {
        if (m.subtype == 1) {
            expected = new BigInteger(1, Srp.randomBytes(16)).toString(16);
            sendAuth(AuthMsg.SESSION_AUTH, 2, expected);
            return;
        }
        if (m.subtype == 3) {
            String want = new BigInteger(1, Srp.sha1(Srp.bytes(new BigInteger(expected, 16)), Srp.bytes(sessionKey))).toString(16);
            boolean ok = want.equalsIgnoreCase(strip(m.str(1)));
            sendAuth(AuthMsg.SESSION_AUTH, 4, null, null, ok ? "PASSED" : "FAILED");
            if (ok) {
                finish();
            } else {
                Activity.FAILED_LOGINS.incrementAndGet();
            }
        }
    }

    /** 773: 1 -> 2 (a card image with a code to type); 3 (response) -> 4 (result). */
    private void onCard(AuthMsg m) throws Exception {
        if (m.subtype == 1) {
            attempts = 0;
            sendCard();
            return;
        }
        if (m.subtype == 3) {
            boolean ok = expected != null && expected.equalsIgnoreCase(m.str(1).replace(" ", "").trim());
            if (ok) {
                sendAuth(AuthMsg.IMAGE, 4, null, null, "PASSED");
                finish();
            } else if (++attempts < MAX_ATTEMPTS) {
                sendAuth(AuthMsg.IMAGE, 4, null, null, "FAILED");
                sendCard();
            } else {
                sendAuth(AuthMsg.IMAGE, 4, null, null, "FAILED");
                sendNs(NS_ERROR_RESPONSE, String.valueOf(ERROR_REJECTED), "Too many wrong answers");
            }
        }
    }

    private void sendCard() throws IOException {
        expected = code("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6);
        Log.info(who, "card image for %s shows %s", user.name, expected);
        sendAuth(AuthMsg.IMAGE, 2, cardImage(user.name, expected));
    }

    /**
     * 774: 4 (delivery request: method 1 SMS, 2 voice, 0 = the user's own) -> 5 (where it went, the
     * methods offered); 1 (the code typed) -> 2 (result).
     */
    private void onSecurityCode(AuthMsg m) throws Exception {
        if (m.subtype == 4) {
            int method = m.integer(2);
            if (method == 0) {
                method = has(user.factors, "voice") && !has(user.factors, "sms") ? 2 : 1;
            }
            expected = code("0123456789", 6);
            issuedAt = System.currentTimeMillis();
            String how = method == 2 ? "voice call" : "SMS";
            // The security code is only written to the log and never delivered by SMS or voice
            // call, although the 5 reply tells the client it was sent to the phone; whoever tests
            // the login reads the code from this log line.
            Log.info(who, "[%s to %s] security code %s", how, user.name, expected);
            sendAuth(AuthMsg.SECURITY_CODE, 5, null, m.str(1), "Code sent by " + how + " to the phone on file for " + user.name, 3, null);
            return;
        }
        if (m.subtype == 1) {
            if (expected == null) {
                sendAuth(AuthMsg.SECURITY_CODE, 2, "No security code was requested", null, "FAILED");
                return;
            }
            boolean ok = expected.equals(m.str(0).trim());
            sendAuth(AuthMsg.SECURITY_CODE, 2, null, null, ok ? "PASSED" : "FAILED");
            if (ok) {
                finish();
            } else {
                Activity.FAILED_LOGINS.incrementAndGet();
            }
        }
    }

    /**
     * 775: 1 -> 2 (the challenge; for QR also the text the QR code carries); 3 (the response the
     * user's device gave) -> 4 (result). The stand-in "device" is its log: the expected response is
     * HMAC-SHA1(password, challenge) cut to six digits.
     */
    private void onChallenge(AuthMsg m) throws Exception {
        if (m.subtype == 1) {
            String challenge = code("0123456789", 6);
            String key = user.password;
            expected = device(key, challenge);
            boolean qr = "2".equals(subtypeDigits(m.str(0))) || has(user.factors, "qr") && !has(user.factors, "challenge");
            String qrText = qr ? "standin-auth://approve?user=" + user.name + "&challenge=" + challenge + "&session=" + id : "";
            // No device takes part: the challenge and the response computed from the user's
            // password are only logged, so the tester types the logged response in place of a
            // device's answer.
            Log.info(who, "[device of %s] challenge %s -> response %s%s", user.name, challenge, expected, qr ? " (QR)" : "");
            sendAuth(AuthMsg.CHALLENGE, 2, m.str(0), challenge, qrText, 0, null, null);
            return;
        }
        if (m.subtype == 3) {
            boolean ok = expected != null && expected.equals(m.str(4).trim());
            sendAuth(AuthMsg.CHALLENGE, 4, null, null, null, 0, null, ok ? "PASSED" : "FAILED");
            if (ok) {
                finish();
            } else {
                Activity.FAILED_LOGINS.incrementAndGet();
            }
        }
    }

    /**
     * 776: 1 -> 2 (account value, hex); 3 (token = SHA1(account | code)) -> 4 (result) or 5 (expired).
     * The temporary code is issued (logged) with the challenge and holds for ten minutes.
     */
    private void onTemporaryCode(AuthMsg m) throws Exception {
        if (m.subtype == 1) {
            BigInteger account = new BigInteger(1, Srp.randomBytes(8));
            String tempCode = code("0123456789", 8);
            issuedAt = System.currentTimeMillis();
            expected = new BigInteger(1, Srp.sha1(Srp.bytes(account),
                    Srp.bytes(new BigInteger(1, tempCode.getBytes(StandardCharsets.US_ASCII))))).toString(16);
            // The temporary code is only logged here, not handed out through any customer-service
            // channel; the client must be given this logged code to build its token.
            Log.info(who, "[customer service for %s] temporary security code %s (valid 10 minutes)", user.name, tempCode);
            sendAuth(AuthMsg.TOKEN_AUTH, 2, account.toString(16), null, null);
            return;
        }
        if (m.subtype == 3) {
            if (System.currentTimeMillis() - issuedAt > TEMP_CODE_VALIDITY_MS) {
                sendAuth(AuthMsg.TOKEN_AUTH, 5, null, null, "EXPIRED");
                return;
            }
            boolean ok = expected != null && expected.equalsIgnoreCase(strip(m.str(1)));
            sendAuth(AuthMsg.TOKEN_AUTH, 4, null, ok ? null : "The temporary code is not right", ok ? "PASSED" : "FAILED");
            if (ok) {
                finish();
            } else {
                Activity.FAILED_LOGINS.incrementAndGet();
            }
        }
    }

    /**
     * The login is complete: 771 finish, 523 connect response, then FIX. When another session of
     * the user is logged in (or the user file says one is, option competing), 523 names it
     * (competitor address and since when; rw=1 when this login is or may be read-only, option
     * readonly); the client asks the user, and the other session is ended once this one goes on
     * (FIX traffic, or 526 makeRW).
     */
    private void finish() throws IOException {
        sendAuth(AuthMsg.FINISH, 3, "PASSED");
        String key = user.name.toLowerCase(Locale.ROOT);
        List<String> fields = new ArrayList<>();
        Session other = server.loggedIn.get(key);
        if (other != null && other != this) {
            competitor = other;
            fields.add("competitor=" + other.socket.getInetAddress().getHostAddress());
            fields.add("since=" + other.loginTime);
        } else if (user.has("competing") && !server.endedElsewhere.contains(key)) {
            competesWithElsewhere = true;
            fields.add("competitor=" + socket.getLocalAddress().getHostAddress());
            fields.add("since=" + Activity.STARTED);
        }
        if ((readOnly || user.has("readonly")) && !fields.isEmpty()) {
            fields.add("rw=1");
        }
        if (paper) {
            fields.add("paper=" + user.name + "_paper");
        }
        for (String o : user.options) {
            if (o.startsWith("expires-in=")) {
                fields.add("pwdexp=" + o.substring("expires-in=".length()));
            }
        }
        boolean backup = user.has("backup") && !redirectTarget;
        if (backup) {
            sendNs(NS_BACKUP_HOST, "127.0.0.1", String.valueOf(server.plainPort() + 2));
        }
        sendNs(NS_CONNECT_RESPONSE, fields.toArray(new String[0]));
        loggedIn = true;
        loginTime = System.currentTimeMillis();
        Activity.LOGINS.incrementAndGet();
        Activity.SESSIONS.put(id, user.name + (readOnly ? " (read-only)" : ""));
        server.loggedIn.put(key, this);
        socket.setSoTimeout(FIX_READ_TIMEOUT_MS);
        heartbeat = server.timer().scheduleAtFixedRate(this::beat, HEARTBEAT_MS, HEARTBEAT_MS, TimeUnit.MILLISECONDS);
        Log.info(who, "%s logged in on connection #%d%s", user.name, id, readOnly ? " (read-only)" : "");
        if (backup) {
            server.timer().schedule(() -> {
                Log.info(who, "the session of %s drops", user.name);
                close();
            }, 3, TimeUnit.SECONDS);
        }
    }

    /** This session goes on: the competing one it was told about ends. */
    private void takeOver() {
        if (competitor != null) {
            Session other = competitor;
            competitor = null;
            Log.info(who, "%s goes on here; ending the competing session on connection #%d", user.name, other.id);
            other.end("Logged in from another place");
        } else if (competesWithElsewhere) {
            competesWithElsewhere = false;
            server.endedElsewhere.add(user.name.toLowerCase(Locale.ROOT));
            Log.info(who, "%s goes on here; the session elsewhere is ended", user.name);
        }
    }

    /** Ends this session from the server's side: a FIX logout with the reason, then the socket closes. */
    void end(String reason) {
        try {
            sendFix("5", "58", reason);
        } catch (IOException e) {
            Log.info(who, "logout not sent: %s", e.getMessage());
        }
        close();
    }

    // ---- FIX phase

    private long lastTestRequest = System.currentTimeMillis();
    private int testRequests;

    private void beat() {
        try {
            long now = System.currentTimeMillis();
            if (now - lastTestRequest >= TEST_REQUEST_MS) {
                lastTestRequest = now;
                sendFix("1", "112", "STANDIN-" + id + "-" + (++testRequests));
            } else {
                sendFix("0");
            }
        } catch (IOException e) {
            Log.info(who, "heartbeat failed (%s), closing", e.getMessage());
            close();
        }
    }

    private void onFix(String msg) throws IOException {
        takeOver();
        String type = Wire.fixField(msg, "35");
        if (type == null && msg.startsWith("8=FIXCOMP")) {
            Log.info(who, "<- compressed FIX message (%d bytes)", msg.length());
            return;
        }
        switch (String.valueOf(type)) {
        case "0":
            String answer = Wire.fixField(msg, "112");
            if (answer != null) {
                Log.info(who, "<- heartbeat answering %s", answer);
            }
            break;
        case "1":
            sendFix("0", "112", String.valueOf(Wire.fixField(msg, "112")));
            break;
        case "5":
            Log.info(who, "<- logout");
            sendFix("5");
            close();
            break;
        default:
            Log.info(who, "<- FIX %s", Wire.printable(msg));
        }
    }

    // ---- helpers

    private static String shortHash(BigInteger token) {
        return Integer.toHexString(new BigInteger(1, Srp.sha1(token.toByteArray())).intValue());
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String strip(String hex) {
        String h = hex == null ? "" : hex.trim();
        while (h.length() > 1 && h.startsWith("0")) {
            h = h.substring(1);
        }
        return h;
    }

    private static boolean has(String[] list, String item) {
        for (String s : list) {
            if (s.equals(item)) {
                return true;
            }
        }
        return false;
    }

    private static String subtypeDigits(String tokenSubType) {
        return tokenSubType == null ? "" : tokenSubType.replaceAll("[^0-9]", "");
    }

    private static String code(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    /** The stand-in token device: HMAC-SHA1(key, challenge) as six decimal digits. */
    static String device(String key, String challenge) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] h = mac.doFinal(challenge.getBytes(StandardCharsets.US_ASCII));
        int n = ((h[0] & 0x7f) << 24) | ((h[1] & 0xff) << 16) | ((h[2] & 0xff) << 8) | (h[3] & 0xff);
        return String.format("%06d", n % 1000000);
    }

    /** The security card picture: the code to type, over a grid that makes it a card. */
    private static byte[] cardImage(String name, String code) throws IOException {
        int w = 360;
        int h = 140;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(new Color(0xf4f1e8));
            g.fillRect(0, 0, w, h);
            g.setColor(new Color(0xd8d2c0));
            for (int x = 0; x < w; x += 20) {
                g.drawLine(x, 0, x, h);
            }
            for (int y = 0; y < h; y += 20) {
                g.drawLine(0, y, w, y);
            }
            g.setColor(new Color(0x333333));
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 13));
            g.drawString("Security card of " + name + " \u2014 type the code:", 12, 24);
            g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 44));
            int x = 40;
            for (char c : code.toCharArray()) {
                int dy = RANDOM.nextInt(14) - 7;
                g.drawString(String.valueOf(c), x, 92 + dy);
                x += 48;
            }
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }
}
