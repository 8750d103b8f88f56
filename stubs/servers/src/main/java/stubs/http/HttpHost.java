package stubs.http;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import stubs.Log;

/**
 * Stand-in HTTP host (a plain stand-in, not a rebuilt server) on 127.0.0.1, over HTTP and HTTPS,
 * built on the JDK's com.sun.net.httpserver. It serves:
 * <ul>
 * <li>{@code /jars/}: the download host (the main application's jars, their {@code .sha256}
 * digests, {@code locales.jar}); HEAD answers the launcher's connectivity check too;</li>
 * <li>{@code /tws.proxy/}: the welcome-screen ad service ({@link Ads});</li>
 * <li>{@code /gstat/bulletins}: the status bulletins ({@link Bulletins});</li>
 * <li>{@code /landing/<ad>}, {@code /status} and {@code /help/<topic>}: the pages the ad, bulletin
 * and misc-URLs links open.</li>
 * </ul>
 */
public final class HttpHost {

    private final File jarsDir;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-http");
        t.setDaemon(true);
        return t;
    });
    private String base;
    private Bulletins bulletins;
    private Ads ads;

    public HttpHost(File jarsDir) {
        this.jarsDir = jarsDir;
    }

    /** Starts the plain server, and the TLS one when {@code tlsPort > 0}. */
    public void start(int port, int tlsPort, SSLContext tls) throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        base = "http://127.0.0.1:" + port;
        bulletins = new Bulletins(base + "/status");
        ads = new Ads("/tws.proxy", base + "/landing/");

        HttpServer plain = HttpServer.create(new InetSocketAddress(lo, port), 50);
        register(plain);
        plain.start();
        Log.info("http", "listening on %s (jars from %s)", base, jarsDir.getAbsolutePath());

        if (tlsPort > 0) {
            HttpsServer secure = HttpsServer.create(new InetSocketAddress(lo, tlsPort), 50);
            secure.setHttpsConfigurator(new HttpsConfigurator(tls));
            register(secure);
            secure.start();
            Log.info("http", "listening on https://127.0.0.1:%d", tlsPort);
        }
    }

    private void register(HttpServer server) {
        server.setExecutor(pool);
        server.createContext("/jars/", new JarFiles("/jars/", jarsDir));
        server.createContext("/tws.proxy/", ads);
        server.createContext("/gstat/", bulletins);
        server.createContext("/", this::root);
    }

    /** The index (and HEAD for a plain reachability probe), the ad landing pages and the status page. */
    private void root(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (!method.equals("GET") && !method.equals("HEAD")) {
                Exchanges.sendText(ex, 405, "text/plain", "method not allowed\n");
            } else if (path.equals("/")) {
                Exchanges.sendText(ex, 200, "text/html; charset=UTF-8",
                        "<!DOCTYPE html><html><body><h1>Launcher stand-in HTTP host</h1><ul>"
                        + "<li><a href=\"/jars/\">/jars/</a> download host</li>"
                        + "<li>/tws.proxy/info/next ad service</li>"
                        + "<li>POST /gstat/bulletins status bulletins</li>"
                        + "<li><a href=\"/status\">/status</a></li></ul></body></html>");
            } else if (path.startsWith("/landing/")) {
                String page = Ads.landingPage(path.substring("/landing/".length()), Exchanges.query(ex));
                if (page == null) {
                    Exchanges.sendText(ex, 404, "text/plain", "not found\n");
                } else {
                    Exchanges.sendText(ex, 200, "text/html; charset=UTF-8", page);
                }
            } else if (path.startsWith("/help/") && path.length() > "/help/".length()) {
                String topic = path.substring("/help/".length()).replace('-', ' ');
                Exchanges.sendText(ex, 200, "text/html; charset=UTF-8",
                        "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Help: " + Exchanges.html(topic)
                        + "</title></head><body><h1>Help: " + Exchanges.html(topic) + "</h1><p>The stand-in login server"
                        + " links this page from its misc-URLs answer.</p></body></html>");
            } else if (path.equals("/status")) {
                Exchanges.sendText(ex, 200, "text/html; charset=UTF-8", bulletins.page(Exchanges.query(ex)));
            } else {
                Exchanges.sendText(ex, 404, "text/plain", "not found\n");
            }
        } finally {
            ex.close();
        }
    }
}
