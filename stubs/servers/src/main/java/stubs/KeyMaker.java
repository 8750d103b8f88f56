package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in servers: makes the self-signed TLS certificate when the stand-ins start, with the JDK's
 * own {@code keytool} (run as a process), and a trust store holding it that the launcher can be
 * started with ({@code -Djavax.net.ssl.trustStore}). The certificate names 127.0.0.1 and localhost.
 */
public final class KeyMaker {

    public static final String PASSWORD = "standin";
    public static final String ALIAS = "standin";

    private final File dir;

    public KeyMaker(File dir) {
        this.dir = dir;
    }

    public File keyStore() {
        return new File(dir, "standin-keys.p12");
    }

    public File trustStore() {
        return new File(dir, "standin-trust.p12");
    }

    /** Makes a new key pair and certificate on every start; the old files are replaced. */
    public void make() throws IOException, InterruptedException {
        dir.mkdirs();
        File cert = new File(dir, "standin.crt");
        keyStore().delete();
        trustStore().delete();
        cert.delete();
        keytool("-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=127.0.0.1, OU=Stand-in, O=Launcher stubs",
                "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                "-keystore", keyStore().getPath(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-rfc", "-alias", ALIAS, "-file", cert.getPath(),
                "-keystore", keyStore().getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        keytool("-importcert", "-noprompt", "-alias", ALIAS, "-file", cert.getPath(),
                "-keystore", trustStore().getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        Log.info("keys", "self-signed certificate for 127.0.0.1 made: %s (trust store %s)", keyStore(), trustStore());
    }

    /** A server-side TLS context with the key made by {@link #make()}. */
    public SSLContext serverContext() throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore())) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Runs the JDK's keytool with the given arguments and fails when it does. */
    public static void keytool(String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) {
            throw new IOException("keytool " + args[0] + " failed: " + out.trim());
        }
    }
}
