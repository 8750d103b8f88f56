package obtator.jutils;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import obtator.autoupdate.InstallerType;
import obtator.jclient.login.LoginSession;
import obtator.jsetting.AppSettings;

/**
 * String, thread, window and environment helpers shared by the whole launcher. {@link AppLog}
 * extends it, so every helper is reachable under both names.
 */
public class StringUtils {

    /**
     * Name of the application when no server bridge provides one.
     */
    public static final String APP_NAME = "Launcher";

    /**
     * A JOptionPane message that adds no component.
     */
    public static final Object[] EMPTY_MESSAGE = new Object[0];

    private static final AtomicInteger executorThreads = new AtomicInteger();

    /**
     * Daemon pool for tasks that block (waiting for a dialog's answer, a logon, ...).
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new NamedThread(r, "Executor-" + executorThreads.incrementAndGet());
        t.setDaemon(true);
        return t;
    });

    public static final Executor BACKGROUND_EXECUTOR = EXECUTOR;

    /**
     * Runs its tasks on the event dispatch thread.
     */
    public static final Executor UI_EXECUTOR = SwingUtilities::invokeLater;

    private static final SessionContext session = new SessionContext();

    // Static flag arrays: each getter returns what its setter stored. The normal path of every
    // caller needs the getters non-null (their null branches store stray values), so each array
    // starts out set.
    private static StringUtils[] state = new StringUtils[0];
    private static StringUtils[] flags = new StringUtils[0];
    private static StringUtils[] holder = new StringUtils[0];
    private static StringUtils[] cache = new StringUtils[0];
    private static StringUtils[] guard = new StringUtils[0];
    private static StringUtils[] sharedArray = new StringUtils[0];
    private static StringUtils[] sinks = new StringUtils[0];
    private static StringUtils[] markerArray = new StringUtils[0];
    private static StringUtils[] handlers = new StringUtils[0];
    private static StringUtils[] currentArray = new StringUtils[0];
    private static StringUtils[] guardToken = new StringUtils[0];
    private static StringUtils[] defaults = new StringUtils[0];
    private static StringUtils[] currentUser = new StringUtils[0];
    private static StringUtils[] loginTarget = new StringUtils[0];
    private static StringUtils[] lookAndFeelOverride = new StringUtils[0];
    private static StringUtils[] peeked = new StringUtils[0];
    // Stored by setters that have no getter.
    private static StringUtils[] checked;
    private static StringUtils[] consumed;
    private static StringUtils[] loaded;
    private static StringUtils[] initialized;
    private static StringUtils[] inspected;
    private static StringUtils[] prepared;
    private static StringUtils[] registered;

    /**
     * Flag read by the look and feel (meta-key input maps) and the throwable cache (short
     * windows); set on the normal path.
     */
    private static boolean enabled = true;

    private static final boolean[] dropAlphaFlags = new boolean[3];

    public StringUtils() {
    }

    // ---- strings ------------------------------------------------------------------------------

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(char[] chars) {
        return chars == null || chars.length == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    public static boolean hasText(CharSequence s) {
        return !isBlank(s);
    }

    public static boolean isNullOrEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    /**
     * A value is present when it is not null and, for text, not empty.
     */
    public static boolean isPresent(Object value) {
        return value instanceof CharSequence ? isNotEmpty((CharSequence) value) : value != null;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String notNull(String s) {
        return nullToEmpty(s);
    }

    /**
     * The text without white space, as typed codes are compared ("123 456" gives "123456").
     */
    public static String clean(String s) {
        return s == null ? "" : s.replaceAll("\\s+", "");
    }

    /**
     * Trimmed lower-case form of a user or host name; null stays null.
     */
    public static String normalize(String s) {
        return s == null ? null : s.trim().toLowerCase(Locale.ROOT);
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean isEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean safeEquals(Object value, int number) {
        return Objects.equals(value, Integer.valueOf(number));
    }

    public static boolean endsWith(String s, String suffix) {
        return s != null && suffix != null && s.endsWith(suffix);
    }

    /**
     * True when the text equals the other ignoring case, or contains it (a URL and its host).
     */
    public static boolean matches(String text, String part) {
        if (text == null || part == null) {
            return false;
        }
        String t = text.toLowerCase(Locale.ROOT);
        return t.equals(part.toLowerCase(Locale.ROOT)) || t.contains(part.toLowerCase(Locale.ROOT));
    }

    /**
     * True when a dialog's message is, or holds, the given text.
     */
    public static boolean textMatches(String text, Object message) {
        if (text == null || message == null) {
            return false;
        }
        if (message instanceof Object[]) {
            for (Object o : (Object[]) message) {
                if (textMatches(text, o)) {
                    return true;
                }
            }
            return false;
        }
        return text.equals(message.toString());
    }

    public static List<String> split(String text, String delimiter) {
        return TextUtils.split(text, delimiter);
    }

    public static String join(String separator, Collection<String> items) {
        return items == null ? "" : String.join(separator, items);
    }

    public static String padRight(String s, char pad, int width) {
        StringBuilder sb = new StringBuilder(nullToEmpty(s));
        while (sb.length() < width) {
            sb.append(pad);
        }
        return sb.toString();
    }

    public static String replaceToken(String text, String token, String value) {
        if (text == null || isEmpty(token)) {
            return text;
        }
        return text.replace(token, nullToEmpty(value));
    }

    /**
     * Fills the placeholders {0}, {1}, ... of a translated text with the arguments; placeholders
     * without an argument stay as they are.
     */
    public static String format(String template, String... args) {
        if (template == null || args == null) {
            return template;
        }
        String result = template;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", nullToEmpty(args[i]));
        }
        return result;
    }

    public static String asString(Object value) {
        return value == null ? "" : value.toString();
    }

    public static byte[] toBytes(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The first len bytes as characters, one character a byte.
     */
    public static String bufferToString(byte[] buffer, int len) {
        return buffer == null ? "" : new String(buffer, 0, Math.min(len, buffer.length), StandardCharsets.ISO_8859_1);
    }

    public static String stackTraceToString(StackTraceElement[] trace) {
        StringBuilder sb = new StringBuilder();
        if (trace != null) {
            for (StackTraceElement e : trace) {
                sb.append("\tat ").append(e).append(System.lineSeparator());
            }
        }
        return sb.toString();
    }

    /**
     * The first throwable of the given type in the cause chain, starting with t itself.
     */
    public static <T extends Throwable> T findCause(Throwable t, Class<T> type) {
        Throwable c = t;
        while (c != null) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c.getCause() == c) {
                break;
            }
            c = c.getCause();
        }
        return null;
    }

    public static String toHtmlColor(Color c) {
        return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
    }

    public static String dayName(int day) {
        return WeekDays.dayName(day);
    }

    /**
     * What a second token field adds to the typed user name.
     */
    public static String suffixFor(String token) {
        return nullToEmpty(token).trim();
    }

    /**
     * The file name inside the directory, or the name itself when no directory is given.
     */
    public static String resolvePath(String dir, String name) {
        return isEmpty(dir) ? name : new File(dir, name).getPath();
    }

    /**
     * True for a development build or a development server URL.
     */
    public static boolean isDevVersion(String version) {
        if (version == null) {
            return false;
        }
        String v = version.toLowerCase(Locale.ROOT);
        return v.contains("dev") || v.contains("snapshot");
    }

    /**
     * True for a link the browser can open.
     */
    public static boolean isFlagUrl(String url) {
        if (url == null) {
            return false;
        }
        String u = url.trim().toLowerCase(Locale.ROOT);
        return u.startsWith("http://") || u.startsWith("https://");
    }

    public static boolean isValid(int value) {
        return value != Integer.MAX_VALUE;
    }

    public static boolean isValidTime(long time) {
        return time > 0 && time != Long.MAX_VALUE;
    }

    public static boolean isSpecified(double value) {
        return value != Double.MAX_VALUE;
    }

    public static boolean isSet(int value) {
        return value != 0;
    }

    public static boolean sameProxy(Proxy a, Proxy b) {
        return Objects.equals(a, b);
    }

    public static boolean samePoint(Point a, Point b) {
        return Objects.equals(a, b);
    }

    /**
     * A title is shown as a centered label above the message when there is one.
     */
    public static boolean needsCenteredLabel(String title) {
        return hasText(title);
    }

    public static String defaultTitle() {
        return session.getTitle();
    }

    // ---- threads ------------------------------------------------------------------------------

    /**
     * Runs the task on the event dispatch thread and returns once it has run.
     */
    public static void runAndWait(Runnable task) {
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(task);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            AppLog.logErrorThrowable(ex);
        } catch (InvocationTargetException ex) {
            AppLog.logErrorThrowable(ex.getCause());
        }
    }

    /**
     * Runs the task on the event dispatch thread and returns once it has run.
     */
    public static void runTask(Runnable task) {
        runAndWait(task);
    }

    public static void runLater(Runnable task) {
        SwingUtilities.invokeLater(task);
    }

    public static void invokeLater(Runnable task) {
        SwingUtilities.invokeLater(task);
    }

    /**
     * Runs the task now on the event dispatch thread, or posts it there from any other thread.
     */
    public static void runOnEdt(Runnable task) {
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }

    public static void runOnEventThread(Runnable task) {
        runOnEdt(task);
    }

    public static void runAsync(Runnable task) {
        EXECUTOR.execute(task);
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    /**
     * False when interrupted.
     */
    public static boolean sleep(long millis) {
        return NamedThread.sleepQuietly(millis);
    }

    public static void pause(long millis) {
        NamedThread.sleepQuietly(millis);
    }

    public static void beep() {
        Toolkit.getDefaultToolkit().beep();
    }

    // ---- windows ------------------------------------------------------------------------------

    public static void centerOnScreen(Window w) {
        w.setLocationRelativeTo(null);
    }

    public static void centerWindow(Window w) {
        w.setLocationRelativeTo(null);
    }

    /**
     * Centers the dialog over its owner, or on the screen without one.
     */
    public static void positionWindow(Window d) {
        d.setLocationRelativeTo(d.getOwner());
    }

    /**
     * Lays out a dialog built from an option pane and places it over its owner.
     */
    public static void prepareDialog(JDialog d) {
        d.pack();
        d.setLocationRelativeTo(d.getOwner());
    }

    /**
     * Places a dialog again once its owner has a size.
     */
    public static void clearDialog(JDialog d) {
        if (d != null) {
            d.setLocationRelativeTo(d.getOwner());
        }
    }

    /**
     * Closes the start-up splash image of the JVM, which would cover a modal dialog.
     */
    public static void beforeModalShow() {
        java.awt.SplashScreen splash = GraphicsEnvironment.isHeadless() ? null : java.awt.SplashScreen.getSplashScreen();
        if (splash != null && splash.isVisible()) {
            splash.close();
        }
    }

    /**
     * Keeps the dialog above other windows and places it over its owner.
     */
    public static void register(Window d) {
        WindowTopmost.setAlwaysOnTop(d, true);
        positionWindow(d);
    }

    // ---- environment --------------------------------------------------------------------------

    private static String osName() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    }

    public static boolean isWindows() {
        return osName().startsWith("windows");
    }

    public static boolean isMac() {
        return osName().startsWith("mac");
    }

    public static boolean isMacOs() {
        return isMac();
    }

    public static boolean isLinux() {
        return osName().startsWith("linux");
    }

    public static boolean isUnix() {
        String os = osName();
        return isLinux() || os.contains("nix") || os.contains("bsd") || os.contains("sunos") || os.contains("aix");
    }

    public static boolean isOtherOs() {
        return !isWindows() && !isMac() && !isLinux();
    }

    /**
     * True when this (x86) JVM runs translated on Apple silicon.
     */
    public static boolean isAppleSiliconHost() {
        if (!isMac()) {
            return false;
        }
        try {
            Process p = new ProcessBuilder("sysctl", "-n", "sysctl.proc_translated").redirectErrorStream(true).start();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.US_ASCII))) {
                String line = r.readLine();
                return line != null && line.trim().equals("1");
            } finally {
                p.destroy();
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * False when UI scaling was switched off for this JVM.
     */
    public static boolean isHiDpiAware() {
        return !"false".equalsIgnoreCase(System.getProperty("sun.java2d.uiScale.enabled"));
    }

    /**
     * Auto-restart needs an updatable installation.
     */
    public static boolean isRestartSupported(InstallerType type) {
        return type != null && type.isInstall4jUpdatable();
    }

    /**
     * The server bridge is asked for with the system property "iserver".
     */
    public static boolean isServerBridgeEnabled() {
        return Boolean.getBoolean("iserver");
    }

    /**
     * The server bridge can only be used when its class is on the class path.
     */
    public static boolean isServerBridgeAllowed() {
        return StringUtils.class.getClassLoader().getResource("server/ServerBridgeImpl.class") != null;
    }

    /**
     * Components get names (for UI automation) with the system property "componentNaming".
     */
    public static boolean isComponentNamingEnabled() {
        return Boolean.getBoolean("componentNaming");
    }

    /**
     * Windows input methods for Chinese, Japanese and Korean need the password field workaround.
     */
    public static boolean needsInputMethodWorkaround() {
        String lang = Locale.getDefault().getLanguage();
        return isWindows() && ("zh".equals(lang) || "ja".equals(lang) || "ko".equals(lang));
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * True when no network interface other than loopback is up.
     */
    public static boolean isOffline() {
        try {
            Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
            while (nics != null && nics.hasMoreElements()) {
                NetworkInterface nic = nics.nextElement();
                if (nic.isUp() && !nic.isLoopback()) {
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean isDebugEnabled() {
        return org.apache.logging.log4j.LogManager.getRootLogger().isDebugEnabled();
    }

    /**
     * A fatal error ends the process when assertions are on (-ea).
     */
    public static boolean isExitOnFatal() {
        return StringUtils.class.desiredAssertionStatus();
    }

    /**
     * True when the session's user has a restricted scope.
     */
    public static boolean isRestricted() {
        LoginSession s = AppSettings.getProvider();
        return s != null && s.getUserScope() != null && s.getUserScope().isRestrictedUserScope();
    }

    public static boolean isUnrestricted() {
        return !isRestricted();
    }

    /**
     * Internal users may set the ping interval in the settings file.
     */
    public static boolean isPingConfigurable() {
        LoginSession s = AppSettings.getProvider();
        return s != null && s.isInternal();
    }

    /**
     * The resource next to the class, else from the class path root.
     */
    public static URL getResource(Class<?> cls, String name) {
        URL u = cls.getResource(name);
        if (u == null) {
            ClassLoader cl = cls.getClassLoader();
            String path = name.startsWith("/") ? name.substring(1) : name;
            u = cl == null ? ClassLoader.getSystemResource(path) : cl.getResource(path);
        }
        return u;
    }

    public static String getClassLoaderInfo(Class<?> cls) {
        ClassLoader cl = cls.getClassLoader();
        return cls.getName() + " loaded by " + (cl == null ? "bootstrap" : cl.toString());
    }

    /**
     * Flags ColorUtils reads before it keeps a colour's alpha; off on the normal path, which keeps
     * translucency where the screen supports it.
     */
    public static boolean checkOne() {
        return dropAlphaFlags[0];
    }

    public static boolean checkTwo() {
        return dropAlphaFlags[1];
    }

    public static boolean checkThree() {
        return dropAlphaFlags[2];
    }

    // ---- session ------------------------------------------------------------------------------

    /**
     * The context of this launcher's session.
     */
    public static SessionContext getInstance() {
        return session;
    }

    public static SessionContext getContext() {
        return session;
    }

    public static SessionContext instance() {
        return session;
    }

    public static SessionContext getClientContext() {
        return session;
    }

    // ---- static flag arrays -------------------------------------------------------------------

    public static StringUtils[] getState() {
        return state;
    }

    public static void setState(StringUtils[] a) {
        state = a;
    }

    public static StringUtils[] getFlags() {
        return flags;
    }

    public static void setFlags(StringUtils[] a) {
        flags = a;
    }

    public static StringUtils[] getHolder() {
        return holder;
    }

    public static void setHolders(StringUtils[] a) {
        holder = a;
    }

    public static StringUtils[] getCache() {
        return cache;
    }

    public static void setCache(StringUtils[] a) {
        cache = a;
    }

    public static StringUtils[] getGuard() {
        return guard;
    }

    public static void setGuard(StringUtils[] a) {
        guard = a;
    }

    public static StringUtils[] getSharedArray() {
        return sharedArray;
    }

    public static void setSharedArray(StringUtils[] a) {
        sharedArray = a;
    }

    public static StringUtils[] getSinks() {
        return sinks;
    }

    public static void setSinks(StringUtils[] a) {
        sinks = a;
    }

    public static StringUtils[] markers() {
        return markerArray;
    }

    public static void setMarkers(StringUtils[] a) {
        markerArray = a;
    }

    public static StringUtils[] getHandlers() {
        return handlers;
    }

    public static void setHandlers(StringUtils[] a) {
        handlers = a;
    }

    public static void check(StringUtils[] a) {
        checked = a;
    }

    public static void consume(StringUtils[] a) {
        consumed = a;
    }

    public static void ensureLoaded(StringUtils[] a) {
        loaded = a;
    }

    public static void initialize(StringUtils[] a) {
        initialized = a;
    }

    public static void inspect(StringUtils[] a) {
        inspected = a;
    }

    public static void prepare(StringUtils[] a) {
        prepared = a;
    }

    public static void register(StringUtils[] a) {
        registered = a;
    }

    public static StringUtils[] getCurrent() {
        return currentArray;
    }

    public static StringUtils[] current() {
        return currentArray;
    }

    public static StringUtils[] getGuardToken() {
        return guardToken;
    }

    public static StringUtils[] getDefault() {
        return defaults;
    }

    public static StringUtils[] getCurrentUser() {
        return currentUser;
    }

    public static StringUtils[] getLoginTarget() {
        return loginTarget;
    }

    public static StringUtils[] getLookAndFeelOverride() {
        return lookAndFeelOverride;
    }

    public static StringUtils[] peek() {
        return peeked;
    }
}
