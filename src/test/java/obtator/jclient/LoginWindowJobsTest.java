/*
 * Exercises the login window the launcher shows, through its accessors, Swing events and a
 * java.awt.Robot for real key and mouse input. One window, made in @BeforeAll and kept in a static
 * field, serves most tests. Each test that edits shared state (user name, password, model flags,
 * visibility) therefore puts it back before it ends. GUI changes go through onEdt, and an empty
 * onEdt call waits until earlier queued events have run before an assertion reads the result. Two
 * tests fork a JVM instead, since ending the process is part of the launcher's behaviour.
 */
package obtator.jclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jclient.LoginEventListener;
import jclient.NeedSslDialog;
import obtator.feature.configure.language.LocaleManager;
import obtator.jauthentication.ByteUtils;
import obtator.jclient.login.LoginConfig;
import obtator.jclient.login.LoginSession;
import obtator.jclient.login.LoginSupport;
import obtator.ji18n.Localizer;
import obtator.jsetting.IniFile;
import obtator.jtscomponents.WindowFrame;
import obtator.jtscomponents.WindowShowConfig;
import obtator.trader.common.document.LauncherTextField;

/**
 * The login window as the launcher (jclient.Launcher) starts it on a settings directory whose
 * jts.ini names the login server and the last user. Runs under Xvfb; the window is never closed
 * (that exits).
 */
class LoginWindowJobsTest {

    /**
     * Shared by every test: it holds jts.ini, the locale jar, the forked launchers' output, and
     * the per-user directories that the settings tests create.
     */
    @TempDir
    static Path settingsDir;

    static LoginWindow window;

    @BeforeAll
    static void showTheWindow() throws Exception {
        window = showLoginWindow(settingsDir, "LastUser=sampleacct1\r\n");
    }

    /**
     * Starts the launcher on a settings directory whose jts.ini names the login server (nothing
     * listens there) and the given [Logon] lines and whose locales.jar offers English and German;
     * returns the login window it shows.
     */
    static LoginWindow showLoginWindow(final Path dir, final String logon) throws Exception {
        // Lines end in CRLF and are encoded as ISO-8859-1; the given logon lines are appended
        // inside the [Logon] section.
        Files.write(dir.resolve("jts.ini"), ("[Logon]\r\nServerHost=127.0.0.1\r\nServerPort=4999\r\n" + logon + "\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        // LOCALE is filled in twice, $ becoming the language and # the country, which gives en/US
        // and de/DE. The properties entry is left empty, and closing the stream finishes both
        // entries.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(
                Files.createDirectories(dir.resolve("jars")).resolve("locales.jar")))) {
            zip.putNextEntry(new ZipEntry("locales.xml"));
            zip.write(("<root>" + LOCALE.replace("$", "en").replace("#", "US") + LOCALE.replace("$", "de").replace("#", "DE")
                    + "</root>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("text/LocaleRes.properties"));
        }
        // current() is read right after main returns, so main must have built the window by then.
        jclient.Launcher.main(new String[] {dir.toString()});
        return (LoginWindow) BaseLoginWindow.current();
    }

    private static final String LOCALE = "<SupportedLocale><name>$</name><verified>true</verified>"
            + "<ArString varName=\"countries\"><String>#</String></ArString></SupportedLocale>";

    static ReconnectPolicy connector(final LoginWindow w) throws Exception {
        // Reflection is needed because connector is a private field of LoginWindow.
        final Field connector = LoginWindow.class.getDeclaredField("connector");
        connector.setAccessible(true);
        return (ReconnectPolicy) connector.get(w);
    }

    /** Without a window manager the keys go to the window under the pointer: click into the field. */
    static void clickInto(final Robot robot, final Component field) {
        // Five pixels inside the top-left corner lands in the field; waitForIdle lets the click
        // arrive before any keys are typed.
        final java.awt.Point at = field.getLocationOnScreen();
        robot.mouseMove(at.x + 5, at.y + 5);
        robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
    }

    static void onEdt(final Runnable r) throws Exception {
        // Blocks the test thread until r has run on the event thread; with an empty r it just
        // waits for everything queued before it.
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Searches depth-first in component order and returns the first match without looking inside
     * it, or null if there is none. Callers rely on the first component of the given type being
     * the one they mean.
     */
    static <T extends Component> T find(final Container root, final Class<T> type) {
        for (final Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                final T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the launcher in a forked JVM (exiting is its job) and returns what it wrote; it must end
     * with status 0 within a minute.
     */
    private static String runLauncher(final String... args) throws Exception {
        // Uses the java binary and class path of this JVM; args follow -cp, so they can hold -D
        // options ahead of the main class.
        final List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path")));
        command.addAll(List.of(args));
        final Path out = Files.createTempFile(settingsDir, "launcher", ".out");
        // Output and errors go to one file, which is read only after the process has ended.
        final Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out.toFile()).start();
        final boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        // Kills a launcher that is still running after a minute; the assertion below then fails
        // the test.
        p.destroyForcibly();
        assertTrue(ended, "the launcher ended");
        assertEquals(0, p.exitValue());
        return Files.readString(out);
    }

    @Test
    void withoutSettingsDirectoryTheLauncherShowsItsUsageAndExitsWithZero() throws Exception {
        // With no settings directory argument, the launcher must print its usage; runLauncher also
        // requires exit status 0.
        assertTrue(runLauncher("-Ddebug=true", "jclient.Launcher").contains("Usage: java"));
    }

    @Test
    void cancelAndClosingTheWindowEndTheLauncher() throws Exception {
        // Each way gets its own settings directory. StartAndLeave itself exits with 3 after 30
        // seconds, so the status 0 that runLauncher requires shows the launcher ended the process
        // on its own.
        for (final String how : new String[] {"cancel", "close"}) {
            final Path dir = Files.createDirectories(settingsDir.resolve(how));
            Files.write(dir.resolve("jts.ini"), "[Logon]\r\nServerHost=127.0.0.1\r\nServerPort=4999\r\n".getBytes());
            assertTrue(runLauncher(StartAndLeave.class.getName(), dir.toString(), how).contains("leaving the shown window: true"));
        }
    }

    /**
     * In the forked JVM: starts the launcher on the settings directory, then clicks Cancel or
     * closes the window it shows; the launcher must end the process by itself.
     */
    public static final class StartAndLeave {
        /**
         * args[0] is the settings directory; args[1] is either cancel or close.
         */
        public static void main(final String[] args) throws Exception {
            jclient.Launcher.main(new String[] {args[0]});
            SwingUtilities.invokeAndWait(() -> {
                final BaseLoginWindow shown = BaseLoginWindow.current();
                final Window frame = shown.getDisplayWindow();
                // Printed before leaving, so the parent test can see the window was showing at
                // that point.
                System.out.println("leaving the shown window: " + frame.isShowing());
                if ("cancel".equals(args[1])) {
                    shown.getCancelButton().doClick();
                } else {
                    // A WINDOW_CLOSING event stands in for the user closing the frame.
                    frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
                }
            });
            // Gives the launcher time to exit; reaching exit(3) means it did not.
            Thread.sleep(30_000);
            System.exit(3);
        }
    }

    @Test
    void theWindowOpensWithTheLastUserAndTheServerOfTheSettings() {
        assertNotNull(window);
        // The user name comes from LastUser in jts.ini, and the host and port from ServerHost and
        // ServerPort.
        assertEquals("sampleacct1", window.getLoginField().getText());
        assertEquals("127.0.0.1", window.getLoginState().getConnectionConfig().getHost());
        assertEquals(4999, window.getLoginState().getConnectionConfig().getPort());
    }

    @Test
    void loginNeedsUserNameAndPassword() throws Exception {
        // With the user name from the settings and no password, Login must be disabled. Its pixel
        // colour is then compared so that an enabled button is also drawn differently.
        onEdt(() -> window.getPasswordField().setText(""));
        assertFalse(window.getLoginButton().isEnabled());
        final int disabled = paintedColour(window.getLoginButton());
        onEdt(() -> window.getPasswordField().setText("secret"));
        assertTrue(window.getLoginButton().isEnabled());
        assertNotEquals(disabled, paintedColour(window.getLoginButton()), "enabled Login drawn as disabled");
    }

    /** The colour the button paints a quarter across, beside its text. */
    static int paintedColour(final JButton b) throws Exception {
        // Paints the button into an off-screen ARGB image on the event thread and samples one
        // pixel; for a 100 by 30 button, that is the pixel at (25, 15).
        final BufferedImage image = new BufferedImage(b.getWidth(), b.getHeight(), BufferedImage.TYPE_INT_ARGB);
        onEdt(() -> b.paint(image.getGraphics()));
        return image.getRGB(b.getWidth() / 4, b.getHeight() / 2);
    }

    @Test
    void paperTradingIsSavedAndMakesPaperLogins() throws Exception {
        onEdt(() -> {
            // Saving PAPER must write mode p to jts.ini. Afterwards, selecting LIVE alone is
            // enough for a new LoginConfig to stop being a paper user.
            window.getModel().getTradingModeCombo().setSelectedItem(BaseLoginWindow.TradingMode.PAPER);
            window.saveTradingMode();
        });
        assertTrue(new LoginConfig("user", "pwd").isPaperUser());
        assertEquals("p", IniFile.getTradingMode(IniFile.getDefault()));
        onEdt(() -> window.getModel().getTradingModeCombo().setSelectedItem(BaseLoginWindow.TradingMode.LIVE));
        assertFalse(new LoginConfig("user", "pwd").isPaperUser());
    }

    @Test
    void showPasswordTurnsTheEchoCharOffAndBack() throws Exception {
        // The show-password control is taken to be the first check box under the password field's
        // parent.
        final JCheckBox show = find(window.getPasswordField().getParent(), JCheckBox.class);
        onEdt(show::doClick);
        // An echo char of 0 makes the password field show its text.
        assertEquals(0, window.getPasswordField().getEchoChar());
        onEdt(show::doClick);
        assertTrue(window.getPasswordField().echoCharIsSet());
    }

    @Test
    void sslBoxSwitchesTheLoginServerToSsl() throws Exception {
        // Forced off first, so the first click turns SSL on whatever earlier tests left.
        onEdt(() -> window.getSslCheckBox().setSelected(false));
        onEdt(window.getSslCheckBox()::doClick);
        assertTrue(window.getLoginState().getConnectionConfig().isSsl());
        onEdt(window.getSslCheckBox()::doClick);
        assertFalse(window.getLoginState().getConnectionConfig().isSsl());
    }

    @Test
    void moreShowsAndHidesTheSidePanelWhoseKeyboardTypesIntoTheFocusedField() throws Exception {
        // Expands the side panel; the keyboard listener then places a KeyboardPanel there, whose q
        // key is found by its trimmed label.
        onEdt(() -> window.getLoginPanel().moreButton.doClick());
        assertTrue(window.isMorePanelExpanded());
        assertTrue(window.getSidePanel().isVisible());
        onEdt(() -> new KeyboardButtonListener(window.getLoginPanel()).actionPerformed(null));
        final KeyboardPanel keyboard = find(window.getSidePanel(), KeyboardPanel.class);
        final JButton q = findAll(keyboard, JButton.class).stream().filter(b -> "q".equals(b.getText().trim())).findFirst().get();
        onEdt(() -> {
            window.getDisplayWindow().toFront();
            window.getPasswordField().setText("");
            window.getPasswordField().requestFocusInWindow();
        });
        // The Robot click gives the password field real focus, since the keyboard buttons type
        // into the focused field.
        final Robot robot = new Robot();
        clickInto(robot, window.getPasswordField());
        // q, then shift, then q: the shift makes the following q upper case, giving qQ.
        for (final Runnable press : new Runnable[] {q::doClick, () -> KeyboardPanel.triggerShift(keyboard), q::doClick}) {
            onEdt(press);
            robot.waitForIdle();
        }
        onEdt(() -> { });
        assertEquals("qQ", new String(window.getPasswordField().getPassword()));
        onEdt(() -> {
            // Restores the password that other tests expect and collapses the side panel again.
            window.getPasswordField().setText("secret");
            window.getLoginPanel().moreButton.doClick();
        });
        assertFalse(window.getSidePanel().isShowing());
    }

    @Test
    void escapeRunsTheContainersActionOnceAndOnlyForItsOwnWindow() throws Exception {
        // Counts each run of the container's close action, which Escape in the login window must
        // trigger.
        final AtomicInteger escapes = new AtomicInteger();
        final WindowShowConfig counting = new WindowShowConfig();
        counting.setOnClose(escapes::incrementAndGet);
        final WindowFrame container = ClientFlags.getDialog();
        final JFrame other = new JFrame();
        final JTextField otherField = new JTextField(10);
        final Robot robot = new Robot();
        try {
            onEdt(() -> {
                // The second frame at the screen's corner gives Escape a window other than the
                // login window to land in.
                container.attachToWindow(window, counting);
                other.add(otherField);
                other.pack();
                other.setLocation(0, 0);
                other.setVisible(true);
            });
            // Escape goes first to the other frame, then to the password field. The count is
            // cumulative, so it must stay 0 after the first press and be 1 after the second.
            for (final Component field : new Component[] {otherField, window.getPasswordField()}) {
                clickInto(robot, field);
                robot.keyPress(KeyEvent.VK_ESCAPE);
                robot.keyRelease(KeyEvent.VK_ESCAPE);
                robot.waitForIdle();
                onEdt(() -> { });
                assertEquals(field == otherField ? 0 : 1, escapes.get());
            }
        } finally {
            // Disposes the extra frame and makes the login window visible again for later tests.
            onEdt(() -> {
                other.dispose();
                window.setVisible(true);
            });
        }
    }

    @Test
    void tryDemoWithoutUserNameAsksForTheDemo() throws Exception {
        // With no user name, each call flips the demo request: off to on here, then on to off
        // below.
        onEdt(() -> {
            window.getLoginField().setText("");
            window.getModel().setDemoRequested(false);
            window.onNoUsernameLoginToDemo();
        });
        assertTrue(window.getModel().isDemoRequested());
        onEdt(window::onNoUsernameLoginToDemo);
        assertFalse(window.getModel().isDemoRequested());
        // Puts the user name back for later tests.
        onEdt(() -> window.getLoginField().setText("sampleacct1"));
    }

    @Test
    void theConsentOfADemoLoginIsStoredAndChosenAgain() throws Exception {
        // A demo request with the login radio chosen, followed by a successful login, must store
        // the user's key and the answer under GDPRQuestion.
        onEdt(() -> {
            window.getLoginField().setText("someone@example.com");
            window.getModel().setDemoRequested(true);
            window.getLoginRadio().setSelected(true);
            window.onLoginSuccess();
            window.setBusy(false);
        });
        assertEquals(LoginSupport.userKey("someone@example.com") + ",true", IniFile.getValue("Logon", "GDPRQuestion", ""));
        // The stored answer is chosen again for the same user.
        onEdt(() -> {
            // Choosing demo and laying out again must restore the stored answer for this user,
            // which selects the login radio.
            window.getDemoRadio().setSelected(true);
            window.updateLayout();
        });
        assertTrue(window.getLoginRadio().isSelected());
        onEdt(() -> window.getModel().setDemoRequested(false));
        onEdt(() -> window.getLoginField().setText("sampleacct1"));
    }

    @Test
    void storeSettingsFollowsTheServersAnswerUntilTheUserChooses() throws Exception {
        // The server's answer is held in the shared login session; callUpdateStoreSettingsState
        // copies it into the check box.
        final LoginSession state = window.getLoginState();
        state.setStoreSettingsOnServer(Boolean.TRUE);
        onEdt(() -> LoginWindow.callUpdateStoreSettingsState(window));
        assertTrue(window.isStoreSettingsSelected());
        state.setStoreSettingsOnServer(Boolean.FALSE);
        onEdt(() -> LoginWindow.callUpdateStoreSettingsState(window));
        assertFalse(window.isStoreSettingsSelected());
        // A user with settings on this machine takes the saved default ([Logon] useRemoteSettings; none: off).
        Files.createDirectories(settingsDir.resolve("keeper"));
        // keeper now has a directory, so its saved default (off) overrides the server's TRUE.
        // sampleacct1 has no directory and follows the server again.
        state.setStoreSettingsOnServer(Boolean.TRUE);
        onEdt(() -> window.getLoginField().setText("keeper"));
        assertFalse(window.isStoreSettingsSelected());
        onEdt(() -> window.getLoginField().setText("sampleacct1"));
        assertTrue(window.isStoreSettingsSelected());
        // Once the user chose, a later answer leaves the box alone.
        onEdt(window.getStoreSettingsCheckBox()::doClick);
        // The click above marked the box as the user's choice, so this update must leave it off.
        onEdt(() -> LoginWindow.callUpdateStoreSettingsState(window));
        assertFalse(window.isStoreSettingsSelected());
        // Clears that mark so later updates follow the server again.
        LoginWindow.setSkipUpdates(window, false);
    }

    @Test
    void anAuthenticationFailureIsShownInTheWindow() throws Exception {
        final ReconnectPolicy policy = connector(window);
        // Reports the failure text through the policy; the empty flush lets the window's update
        // run before the message pane is read.
        policy.onAuthStateChanged("Invalid user name.", null, null, 0, null);
        onEdt(() -> { });
        assertTrue(BaseLoginWindow.getMessagePane(window).getText().contains("Invalid user name."));
        // Empties the message pane for later tests.
        onEdt(() -> window.getLoginPanel().clear());
    }

    @Test
    void withRememberedCredentialsTypingOffersTheSavedLogins() throws Exception {
        // The user-name field reports input to LoginFields through its updater (LauncherTextField.refresh).
        onEdt(() -> {
            // Locks the credentials so the user-name field offers remembered users as menu items.
            window.getModel().setCredentialsLocked(true);
            ((LauncherTextField) window.getLoginField()).refresh();
        });
        onEdt(() -> { });
        JMenuItem saved = null;
        // The menu can live in a separate popup window, so every window is searched; the last
        // showing item labelled sampleacct1 is used.
        for (final Window w : Window.getWindows()) {
            for (final JMenuItem item : findAll(w, JMenuItem.class)) {
                if (item.isShowing() && "sampleacct1".equals(item.getText())) {
                    saved = item;
                }
            }
        }
        assertNotNull(saved);
        onEdt(saved::doClick);
        assertEquals("sampleacct1", window.getLoginField().getText());
        onEdt(() -> window.getModel().setCredentialsLocked(false));
    }

    /**
     * Unlike find, it keeps searching inside a matching component and collects every match,
     * depth-first.
     */
    private static <T extends Component> List<T> findAll(final Container root, final Class<T> type) {
        final List<T> found = new ArrayList<>();
        for (final Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(findAll((Container) c, type));
            }
        }
        return found;
    }

    @Test
    void onceTheApplicationRunsTheLoginWindowHandsOverAndHides() throws Exception {
        final ReconnectPolicy policy = connector(window);
        final AtomicBoolean queued = new AtomicBoolean();
        // Queued work must run once the application reports it is running, and the login button
        // must then be hidden.
        policy.runAfterLogin(() -> queued.set(true));
        policy.setRunning(true);
        // Two flushes: events posted while the first flush's batch runs are handled only by the
        // second.
        onEdt(() -> { });
        onEdt(() -> { });
        assertTrue(queued.get());
        assertFalse(window.getLoginButton().isShowing());
        // Restores the visible, idle window and the stopped state for later tests.
        onEdt(() -> {
            window.setBusy(false);
            window.setVisible(true);
        });
        policy.setRunning(false);
    }

    @Test
    void theNeedSslDialogReconnectsWithSsl() throws Exception {
        final AtomicBoolean reconnect = new AtomicBoolean();
        // Shown through invokeLater so the test thread stays free to find the dialog and click in
        // it.
        SwingUtilities.invokeLater(() -> NeedSslDialog.showDialog(window, new LoginEventListener() {
            @Override
            public void onUserReconnectWithSsl() {
                reconnect.set(true);
            }

            @Override
            public void onUserTerminateLogin() {
            }
        }, NeedSslDialog.ConnectionType.API));
        JDialog dialog = null;
        // Looks for a visible NeedSslDialog every 100 ms for up to 50 tries, about five seconds in
        // all.
        for (int i = 0; i < 50 && dialog == null; i++) {
            Thread.sleep(100);
            for (final Window w : Window.getWindows()) {
                if (w instanceof NeedSslDialog && w.isVisible()) {
                    dialog = (JDialog) w;
                }
            }
        }
        assertNotNull(dialog);
        // The first button in the dialog is taken to be the reconnect button; clicking it must
        // reach onUserReconnectWithSsl.
        final JButton reconnectButton = find(dialog.getContentPane(), JButton.class);
        onEdt(reconnectButton::doClick);
        assertTrue(reconnect.get());
    }

    @Test
    void capsLockShowsTheWarningBesideThePassword() throws Exception {
        final JLabel warning = LoginWindow.getModeView(window).getTopPanel().getCapsLockLabel();
        // Caps Lock is toggled to the opposite of this state and then back, so both label states
        // are checked and the machine is left as it was.
        final boolean before = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
        onEdt(() -> {
            window.getDisplayWindow().toFront();
            window.getPasswordField().requestFocusInWindow();
        });
        final Robot robot = new Robot();
        clickInto(robot, window.getPasswordField());
        // Waits until the click has really given the password field focus, since the warning
        // belongs to that field.
        obtator.feature.TestSupport.await(window.getPasswordField()::isFocusOwner);
        for (final boolean on : new boolean[] {!before, before}) {
            robot.keyPress(KeyEvent.VK_CAPS_LOCK);
            robot.keyRelease(KeyEvent.VK_CAPS_LOCK);
            robot.waitForIdle();
            onEdt(() -> { });
            assertEquals(on, warning.isVisible());
        }
    }

    @Test
    void aLanguageChosenFromTheListIsUsedAndSaved() throws Exception {
        final LoginHeaderPanel header = window.getLoginPanel().getHeaderPanel();
        // The first button in the header opens the language list.
        onEdt(find(header, JButton.class)::doClick);
        final LanguageList list = find(header, LanguageList.class);
        assertTrue(list.isShowing());
        // German first, then English, so the window ends in the language it started with.
        for (final String code : new String[] {"de", "en"}) {
            final Component option = Arrays.stream(find(header, LanguageList.class).getComponents())
                    .filter(c -> code.equals(LanguageOption.getLocale((LanguageOption) c).getLanguage())).findFirst().get();
            // A synthetic MOUSE_CLICKED event with click count 1 stands in for choosing the
            // option; the current locale and the saved Locale key must follow it.
            onEdt(() -> option.dispatchEvent(new MouseEvent(option, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
            assertEquals(code, LocaleManager.getCurrentLocale().getLanguage());
            assertEquals(code, IniFile.getValue("Logon", "Locale", ""));
        }
    }

    @Test
    void migratingSettingsIsOfferedOnlyToAUserWithoutSettingsOnThisMachine() throws Exception {
        // A directory named settled marks that user as having settings here; the check for
        // "Settled " expects the name match to ignore case and surrounding spaces.
        Files.createDirectories(settingsDir.resolve("settled"));
        onEdt(() -> window.getLoginField().setText("newcomer"));
        assertTrue(window.getMigrateSettingsCheckBox().isEnabled());
        onEdt(() -> window.getLoginField().setText("Settled "));
        assertFalse(window.getMigrateSettingsCheckBox().isEnabled());
        onEdt(() -> window.getLoginField().setText("sampleacct1"));
    }

    @Test
    void enterWithoutAPasswordAsksForItAndAnOverlongNameIsRefused() throws Exception {
        onEdt(() -> {
            window.getLoginField().setText("");
            // postActionEvent on the password field acts like pressing Enter in it.
            window.getPasswordField().postActionEvent();
        });
        assertEquals(Localizer.get("No_user_name"), window.getHintLabel().getText());
        onEdt(() -> {
            window.getLoginField().setText("sampleacct1");
            window.getPasswordField().setText("");
            window.getPasswordField().postActionEvent();
        });
        assertEquals(Localizer.get("Password"), window.getHintLabel().getText());
        onEdt(() -> {
            // A name one character over ByteUtils.MAX_USERNAME_LENGTH must be refused with a
            // message, and no login may be started.
            window.getLoginField().setText("u".repeat(ByteUtils.MAX_USERNAME_LENGTH + 1));
            window.getPasswordField().setText("secret");
            window.getPasswordField().postActionEvent();
        });
        assertTrue(BaseLoginWindow.getMessagePane(window).getText().contains(Localizer.get("Need_support_of_long_user_names")));
        assertTrue(window.getLoginField().isEnabled(), "no login was started");
        onEdt(() -> {
            // Clears the message and restores the user name for later tests.
            window.getLoginPanel().clear();
            window.getLoginField().setText("sampleacct1");
        });
    }
}
