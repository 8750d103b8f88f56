package stubs.login;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

import stubs.Log;

/**
 * Stand-in login server (a sign-in service; a plain stand-in, not a rebuilt server), on 127.0.0.1:
 * a plain port (even, default 4000), the TLS port beside it (odd) with the self-signed
 * certificate made at start, and a second plain port (port + 2) that logins are redirected to.
 * It speaks the launcher's login protocol (see {@link Session}) and checks passwords and second
 * factors against its own user file ({@link Users}).
 */
public final class LoginServer {

    private final Users users;
    private final String httpBase;
    private final String httpsHostPort;
    private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "stub-login-timer");
        t.setDaemon(true);
        return t;
    });
    private final AtomicInteger sessionIds = new AtomicInteger(1000);
    /** Session keys (K of the last password login) by user, for the session-token re-login. */
    final Map<String, java.math.BigInteger> sessionKeys = new ConcurrentHashMap<>();
    /** Logged-in sessions by user, to find a competing one. */
    final Map<String, Session> loggedIn = new ConcurrentHashMap<>();
    /** Users (option competing) whose session elsewhere a login here has taken over. */
    final java.util.Set<String> endedElsewhere = ConcurrentHashMap.newKeySet();
    private int plainPort;
    /** Made in the background at start (keytool takes a while); the first own-encryption login waits for it. */
    private java.util.concurrent.CompletableFuture<SecureChannel.ServerKeys> channelKeys;

    /**
     * @param usersFile     the user file
     * @param httpBase      the HTTP stand-in's base (http://127.0.0.1:8080), for the misc-URLs answer
     * @param httpsHostPort the HTTPS stand-in's host:port, the ads host in the misc-URLs answer
     */
    public LoginServer(File usersFile, String httpBase, String httpsHostPort) {
        this.users = new Users(usersFile);
        this.httpBase = httpBase;
        this.httpsHostPort = httpsHostPort;
    }

    public void start(int port, SSLContext tls) throws Exception {
        this.plainPort = port;
        users.read();
        channelKeys = java.util.concurrent.CompletableFuture.supplyAsync(() -> {
            try {
                return SecureChannel.ServerKeys.make();
            } catch (Exception e) {
                throw new java.util.concurrent.CompletionException(e);
            }
        });
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        listen(new ServerSocket(port, 50, lo), false, false);
        listen(tls.getServerSocketFactory().createServerSocket(port + 1, 50, lo), true, false);
        listen(new ServerSocket(port + 2, 50, lo), false, true);
        Log.info("login", "listening on 127.0.0.1:%d (plain), :%d (TLS), :%d (redirect target); users from %s",
                port, port + 1, port + 2, users);
    }

    private void listen(ServerSocket server, boolean tls, boolean redirectTarget) {
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    Session session = new Session(this, s, tls, redirectTarget, sessionIds.incrementAndGet());
                    Thread worker = new Thread(session, "stub-login-" + server.getLocalPort());
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    Log.error("login", "accept on " + server.getLocalPort(), e);
                    return;
                }
            }
        }, "stub-login-accept-" + server.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    Users users() {
        return users;
    }

    String httpBase() {
        return httpBase;
    }

    String httpsHostPort() {
        return httpsHostPort;
    }

    int plainPort() {
        return plainPort;
    }

    ScheduledExecutorService timer() {
        return timer;
    }

    SecureChannel.ServerKeys channelKeys() {
        return channelKeys.join();
    }
}
