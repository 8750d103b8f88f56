package stubs.login;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import jclient.Launcher;
import obtator.jclient.BaseLoginWindow;
import obtator.jclient.LoginWindow;
import stubs.KeyMaker;
import stubs.http.HttpHost;

/**
 * End-to-end tests of the login: the stand-in login server and HTTP host on free ports of
 * 127.0.0.1, a settings directory whose jts.ini names them, the main-application jar served and
 * downloaded by the launcher before its login, and the login window the launcher shows.
 * One harness a test JVM (the launcher keeps its state in statics). Never close the login window
 * in a test: that ends the process.
 */
final class LoginHarness {

    static final long TIMEOUT_MS = 25000;
    /** The login server host jts.ini names (a test may set another name before start). */
    static String serverHost = "127.0.0.1";
    private static final StringBuffer LOG = new StringBuffer();
    private static int logMark;

    final Path dir;
    final LoginServer server;
    /** The plain port (even); TLS is port + 1, the redirect target port + 2. */
    final int port;
    LoginWindow window;

    /**
     * Starts the stand-ins with the users of stubs/users.txt (plus the extra user lines given) and
     * shows the login window. Every user but the own-encryption ones gets a section in jts.ini.
     */
    static LoginHarness start(String... extraUsers) throws Exception {
        return new LoginHarness(Files.createTempDirectory("e2e-login"), extraUsers);
    }

    private LoginHarness(Path dir, String[] extraUsers) throws Exception {
        this.dir = dir;
        System.setOut(new PrintStream(new Tee(System.out), true));
        KeyMaker keys = new KeyMaker(dir.toFile());
        keys.make();
        SSLContext tls = keys.serverContext();
        System.setProperty("javax.net.ssl.trustStore", keys.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", KeyMaker.PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        Path jars = Files.createDirectories(dir.resolve("jars"));
        Path mainApp = Path.of("../mainapp/target/stub-mainapp.jar");
        Files.copy(mainApp, jars.resolve("stub-mainapp.jar"), StandardCopyOption.REPLACE_EXISTING);
        int http = freePort(1);
        int https = freePort(1);
        new HttpHost(jars.toFile()).start(http, https, tls);

        List<String> users = new ArrayList<>(Files.readAllLines(Path.of("../users.txt")));
        users.addAll(List.of(extraUsers));
        Path usersFile = Files.write(dir.resolve("users.txt"), users);
        server = new LoginServer(usersFile.toFile(), "http://127.0.0.1:" + http, "127.0.0.1:" + https);
        port = freePort(3);
        server.start(port, tls);

        Path settings = Files.createDirectories(dir.resolve("settings"));
        StringBuilder ini = new StringBuilder("[Logon]\r\nServerHost=" + serverHost + "\r\nServerPort=" + port
                + "\r\ntradingMode=l\r\n\r\n[Communication]\r\nDownloadUrl=http://127.0.0.1:" + http + "/jars\r\n\r\n");
        for (Users.User u : server.users().read().values()) {
            if (!u.has("own-encryption")) {
                ini.append('[').append(u.name.toLowerCase()).append("]\r\n");
            }
        }
        Files.write(settings.resolve("jts.ini"), ini.toString().getBytes(StandardCharsets.ISO_8859_1));

        System.setProperty("installDir", settings.toString());
        System.setProperty("internalJars", "stub-mainapp.jar");
        System.setProperty("internalJarsUrl", "http://127.0.0.1:" + http + "/jars");
        System.setProperty("mainJarName", "stub-mainapp.jar");
        System.setProperty("mainJarDigest", HexFormat.of().formatHex(
                MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(mainApp))));
        System.setProperty("fullVersion", "1.0");
        showLoginWindow(settings.toString());
    }

    /** Starts the launcher (its context, jar download, look and feel and LoginTask's window). */
    private void showLoginWindow(String settings) throws Exception {
        Launcher.main(new String[] {settings});
        window = (LoginWindow) BaseLoginWindow.current();
    }

    /** Types the user name and password into the login window and presses Login. */
    void login(String user, String password) throws Exception {
        onEdt(() -> {
            window.getLoginField().setText(user);
            window.getPasswordField().setText(password);
            window.getLoginButton().doClick();
        });
    }

    /** Whether the login window is on screen and its Login button can be pressed. */
    boolean loginUsable() {
        return window.getLoginButton().isShowing() && window.getLoginButton().isEnabled();
    }

    /** Whether the stand-in holds a logged-in session of the user. */
    boolean loggedIn(String user) {
        return server.loggedIn.containsKey(user.toLowerCase());
    }

    // ---- waiting, finding, clicking

    static void onEdt(Runnable r) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeAndWait(r);
        }
    }

    /** Waits until the condition holds; fails after TIMEOUT_MS. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** The first showing window the test accepts, waited for and settled. */
    static Window window(String what, Predicate<Window> test) throws InterruptedException {
        Window[] found = new Window[1];
        await(what, () -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && test.test(w)) {
                    found[0] = w;
                    return true;
                }
            }
            return false;
        });
        // The events of its showing (e.g. an option pane clearing its value) go first, as for a user.
        Thread.sleep(200);
        try {
            SwingUtilities.invokeAndWait(() -> { });
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new AssertionError(e);
        }
        return found[0];
    }

    /** The first showing window holding a component of that type (e.g. a dialog's own panel). */
    static Window windowWith(Class<? extends Component> type) throws InterruptedException {
        return window(type.getSimpleName(), w -> w instanceof Container && find((Container) w, type, c -> true) != null);
    }

    /** A showing window with a title containing the text. */
    static Window windowTitled(String text) throws InterruptedException {
        return window("a window titled " + text, w -> title(w).contains(text));
    }

    static String title(Window w) {
        String t = w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle()
                : w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle() : null;
        return t == null ? "" : t;
    }

    /** The first component under root of that type the test accepts (depth first), or null. */
    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the button under root whose text contains the given text. */
    static void click(Container root, String text) throws Exception {
        AbstractButton b = find(root, AbstractButton.class, x -> x.getText() != null && x.getText().contains(text));
        if (b == null) {
            throw new AssertionError("no button \"" + text + "\" in " + root);
        }
        onEdt(b::doClick);
    }

    // ---- what the stand-ins logged (their log goes to standard output)

    /**
     * Waits for a line of the stand-ins' log after the last one matched and returns its match
     * (groups for the values the test needs, e.g. a code the stand-in logged).
     */
    static Matcher awaitLog(String regex) throws InterruptedException {
        Pattern p = Pattern.compile(regex);
        Matcher[] m = new Matcher[1];
        await("log " + regex, () -> {
            synchronized (LOG) {
                m[0] = p.matcher(LOG);
                if (m[0].find(logMark)) {
                    logMark = m[0].end();
                    return true;
                }
                return false;
            }
        });
        return m[0];
    }

    /** A free port with the given number of free ports after it; even when more than one. */
    private static int freePort(int count) throws Exception {
        for (int tries = 0; tries < 50; tries++) {
            int p;
            try (ServerSocket s = new ServerSocket(0)) {
                p = count > 1 ? s.getLocalPort() & ~1 : s.getLocalPort();
            }
            boolean free = true;
            for (int i = 0; i < count && free; i++) {
                try (ServerSocket s = new ServerSocket(p + i)) {
                    free = true;
                } catch (Exception e) {
                    free = false;
                }
            }
            if (free) {
                return p;
            }
        }
        throw new IllegalStateException("no free ports");
    }

    private static final class Tee extends OutputStream {
        private final PrintStream out;
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();

        Tee(PrintStream out) {
            this.out = out;
        }

        @Override
        public synchronized void write(int b) {
            out.write(b);
            line.write(b);
            if (b == '\n') {
                LOG.append(line.toString(StandardCharsets.UTF_8));
                line.reset();
            }
        }
    }
}
