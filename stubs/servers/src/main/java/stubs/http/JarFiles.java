package stubs.http;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in download host: serves the files of one directory (the main application's jars and
 * {@code locales.jar}) under {@code /jars/}, with {@code Last-Modified} and {@code Content-Length}
 * for the launcher's HEAD requests, and {@code <name>.sha256}: the hex SHA-256 of that file,
 * computed when asked.
 */
final class JarFiles implements HttpHandler {

    private static final String DIGEST_SUFFIX = ".sha256";

    private final String prefix;
    private final File dir;

    JarFiles(String prefix, File dir) {
        this.prefix = prefix;
        this.dir = dir;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            if (!"GET".equals(method) && !"HEAD".equals(method)) {
                ex.getResponseHeaders().set("Allow", "GET, HEAD");
                Exchanges.sendText(ex, 405, "text/plain", "method not allowed\n");
                return;
            }
            String name = ex.getRequestURI().getPath().substring(prefix.length());
            if (name.isEmpty() || name.contains("/") || name.startsWith(".")) {
                Exchanges.sendText(ex, 404, "text/plain", "not found\n");
                return;
            }
            boolean digest = name.endsWith(DIGEST_SUFFIX);
            File file = new File(dir, digest ? name.substring(0, name.length() - DIGEST_SUFFIX.length()) : name);
            if (!file.isFile()) {
                Exchanges.sendText(ex, 404, "text/plain", "not found\n");
                return;
            }
            long modified = file.lastModified() / 1000 * 1000;
            ex.getResponseHeaders().set("Last-Modified", Exchanges.httpDate(modified));
            String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
            if (since != null && Exchanges.parseHttpDate(since) >= modified) {
                ex.sendResponseHeaders(304, -1);
                Exchanges.log(ex, 304, 0);
                ex.close();
                return;
            }
            if (digest) {
                Exchanges.send(ex, 200, "text/plain; charset=US-ASCII", sha256(file).getBytes(StandardCharsets.US_ASCII));
                return;
            }
            sendFile(ex, file);
        } finally {
            ex.close();
        }
    }

    private static void sendFile(HttpExchange ex, File file) throws IOException {
        long length = file.length();
        ex.getResponseHeaders().set("Content-Type", file.getName().endsWith(".jar") ? "application/java-archive" : "application/octet-stream");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", Long.toString(length));
            ex.sendResponseHeaders(200, -1);
        } else {
            ex.sendResponseHeaders(200, length == 0 ? -1 : length);
            try (OutputStream out = ex.getResponseBody(); InputStream in = Files.newInputStream(file.toPath())) {
                in.transferTo(out);
            }
        }
        Exchanges.log(ex, 200, length);
    }

    static String sha256(File file) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            try (InputStream in = Files.newInputStream(file.toPath())) {
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) > 0) {
                    md.update(buf, 0, n);
                }
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
