package stubs;

import java.io.File;

import javax.net.ssl.SSLContext;

import stubs.http.HttpHost;
import stubs.login.LoginServer;

/**
 * Starts the stand-ins on 127.0.0.1: the login server (plain and TLS port) and the HTTP host
 * (download host, ads, bulletins; HTTP and HTTPS). The self-signed certificate both TLS ports use
 * is made at start in the run directory.
 * <p>
 * {@code java -cp stub-servers.jar stubs.StandIns <runDir> <usersFile>}; the run directory holds
 * {@code jars/} (what the download host serves) and receives the key and trust stores. Ports:
 * system properties {@code stubs.loginPort} (4000; TLS on the next port), {@code stubs.httpPort}
 * (8080) and {@code stubs.httpsPort} (8443).
 */
public final class StandIns {

    private StandIns() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: StandIns <runDir> <usersFile>");
            System.exit(2);
        }
        System.setProperty("java.awt.headless", "true");
        Log.info("stand-ins", "starting at %tT", Activity.STARTED);
        File runDir = new File(args[0]);
        File users = new File(args[1]);
        int loginPort = Integer.getInteger("stubs.loginPort", 4000);
        int httpPort = Integer.getInteger("stubs.httpPort", 8080);
        int httpsPort = Integer.getInteger("stubs.httpsPort", 8443);

        KeyMaker keys = new KeyMaker(runDir);
        keys.make();
        SSLContext tls = keys.serverContext();

        new HttpHost(new File(runDir, "jars")).start(httpPort, httpsPort, tls);
        new LoginServer(users, "http://127.0.0.1:" + httpPort, "127.0.0.1:" + httpsPort)
                .start(loginPort, tls);
        Log.info("stand-ins", "ready (up since %tT)", Activity.STARTED);
    }
}
