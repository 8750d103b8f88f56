package obtator.jclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jclient.LoginEventListener;
import jclient.NeedSslDialog;
import obtator.AppContext;
import obtator.jclient.login.LoginConfig;
import obtator.jclient.login.LoginContextHolder;
import obtator.jclient.login.LoginDates;
import obtator.jclient.login.LoginSession;
import obtator.jclient.login.LoginSetup;
import obtator.jclient.login.LoginSupport;
import obtator.jsetting.IniFile;
import obtator.jtscomponents.plaf.LauncherJtsLookAndFeel;
import obtator.jtscomponents.plaf.PlafCustomizer;
import obtator.jtscomponents.plaf.PlafSupport;
import obtator.trader.common.document.LauncherTextField;

/**
 * The login window as the launcher builds it (LoginSetup, look and feel, then LoginTask's steps:
 * new LoginWindow, setPlafCustomizer, displayLogin) on a settings directory whose jts.ini names the
 * login server and the last user. Runs under Xvfb; the window is never closed (that exits).
 */
class LoginWindowJobsTest {

    @TempDir
    static Path settingsDir;

    static LoginContextHolder holder;
    static LoginWindow window;

    @BeforeAll
    static void showLoginWindow() throws Exception {
        Files.write(settingsDir.resolve("jts.ini"), ("[Logon]\r\nServerHost=127.0.0.1\r\nServerPort=4999\r\n"
                + "LastUser=sampleacct1\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        final String[] args = {settingsDir.toString()};
        holder = LoginSetup.createContext(args);
        final LoginConfig config = LoginDates.createConfig(holder.getSettings(), holder.getProperties());
        SwingUtilities.invokeAndWait(() -> {
            AppContext.initialize(args);
            try {
                MetalLookAndFeel.setCurrentTheme(PlafSupport.createTheme(PlafSupport.getThemeType()));
                UIManager.setLookAndFeel(LauncherJtsLookAndFeel.class.getName());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            window = new LoginWindow(holder.getProvider(), config);
            window.setPlafCustomizer(new PlafCustomizer());
            window.displayLogin(false);
        });
    }

    private static void onEdt(final Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    private static <T extends Component> T find(final Container root, final Class<T> type) {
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

    @Test
    void withoutSettingsDirectoryTheLauncherExitsWithZero() throws Exception {
        final Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "jclient.Launcher").redirectErrorStream(true).start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
    }

    @Test
    void theWindowOpensWithTheLastUserAndTheServerOfTheSettings() {
        assertNotNull(window);
        assertEquals("sampleacct1", window.getLoginField().getText());
        assertEquals("127.0.0.1", window.getLoginState().getConnectionConfig().getHost());
        assertEquals(4999, window.getLoginState().getConnectionConfig().getPort());
    }

    @Test
    void loginNeedsUserNameAndPassword() throws Exception {
        onEdt(() -> window.getPasswordField().setText(""));
        assertFalse(window.getLoginButton().isEnabled());
        onEdt(() -> window.getPasswordField().setText("secret"));
        assertTrue(window.getLoginButton().isEnabled());
    }

    @Test
    void paperTradingIsSavedAndMakesPaperLogins() throws Exception {
        onEdt(() -> {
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
        final JCheckBox show = find(window.getPasswordField().getParent(), JCheckBox.class);
        onEdt(show::doClick);
        assertEquals(0, window.getPasswordField().getEchoChar());
        onEdt(show::doClick);
        assertTrue(window.getPasswordField().echoCharIsSet());
    }

    @Test
    void sslBoxSwitchesTheLoginServerToSsl() throws Exception {
        onEdt(() -> window.getSslCheckBox().setSelected(false));
        onEdt(window.getSslCheckBox()::doClick);
        assertTrue(window.getLoginState().getConnectionConfig().isSsl());
        onEdt(window.getSslCheckBox()::doClick);
        assertFalse(window.getLoginState().getConnectionConfig().isSsl());
    }

    @Test
    void moreShowsTheSidePanelAndTheKeyboardOpensInIt() throws Exception {
        onEdt(() -> window.getLoginPanel().moreButton.doClick());
        assertTrue(window.isMorePanelExpanded());
        assertTrue(window.getSidePanel().isVisible());
        onEdt(() -> new KeyboardButtonListener(window.getLoginPanel()).actionPerformed(null));
        assertNotNull(find(window.getSidePanel(), KeyboardPanel.class));
    }

    @Test
    void tryDemoWithoutUserNameAsksForTheDemo() throws Exception {
        onEdt(() -> {
            window.getLoginField().setText("");
            window.getModel().setDemoRequested(false);
            window.onNoUsernameLoginToDemo();
        });
        assertTrue(window.getModel().isDemoRequested());
        onEdt(window::onNoUsernameLoginToDemo);
        assertFalse(window.getModel().isDemoRequested());
        onEdt(() -> window.getLoginField().setText("sampleacct1"));
    }

    @Test
    void theConsentOfADemoLoginIsStored() throws Exception {
        onEdt(() -> {
            window.getLoginField().setText("someone@example.com");
            window.getModel().setDemoRequested(true);
            window.getLoginRadio().setSelected(true);
            window.onLoginSuccess();
            window.setBusy(false);
            window.getModel().setDemoRequested(false);
        });
        assertEquals(LoginSupport.userKey("someone@example.com") + ",true", IniFile.getValue("Logon", "GDPRQuestion", ""));
        onEdt(() -> window.getLoginField().setText("sampleacct1"));
    }

    @Test
    void storeSettingsFollowsTheServersAnswer() throws Exception {
        final LoginSession state = window.getLoginState();
        state.setStoreSettingsOnServer(Boolean.TRUE);
        onEdt(() -> LoginWindow.callUpdateStoreSettingsState(window));
        assertTrue(window.isStoreSettingsSelected());
        state.setStoreSettingsOnServer(Boolean.FALSE);
        onEdt(() -> LoginWindow.callUpdateStoreSettingsState(window));
        assertFalse(window.isStoreSettingsSelected());
    }

    @Test
    void anAuthenticationFailureIsShownInTheWindow() throws Exception {
        final Field connector = LoginWindow.class.getDeclaredField("connector");
        connector.setAccessible(true);
        final ReconnectPolicy policy = (ReconnectPolicy) connector.get(window);
        policy.onAuthStateChanged("Invalid user name.", null, null, 0, null);
        onEdt(() -> { });
        assertTrue(BaseLoginWindow.getMessagePane(window).getText().contains("Invalid user name."));
        onEdt(() -> window.getLoginPanel().clear());
    }

    @Test
    void withRememberedCredentialsTypingOffersTheSavedLogins() throws Exception {
        // The user-name field reports input to LoginFields through its updater (LauncherTextField.refresh).
        onEdt(() -> {
            window.getModel().setCredentialsLocked(true);
            ((LauncherTextField) window.getLoginField()).refresh();
        });
        onEdt(() -> { });
        JMenuItem saved = null;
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

    private static <T extends Component> java.util.List<T> findAll(final Container root, final Class<T> type) {
        final java.util.List<T> found = new java.util.ArrayList<>();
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
        final Field connector = LoginWindow.class.getDeclaredField("connector");
        connector.setAccessible(true);
        final ReconnectPolicy policy = (ReconnectPolicy) connector.get(window);
        final AtomicBoolean queued = new AtomicBoolean();
        policy.runAfterLogin(() -> queued.set(true));
        policy.setRunning(true);
        onEdt(() -> { });
        onEdt(() -> { });
        assertTrue(queued.get());
        assertFalse(window.getLoginButton().isShowing());
        onEdt(() -> {
            window.setBusy(false);
            window.setVisible(true);
        });
        policy.setRunning(false);
    }

    @Test
    void theNeedSslDialogReconnectsWithSsl() throws Exception {
        final AtomicBoolean reconnect = new AtomicBoolean();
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
        for (int i = 0; i < 50 && dialog == null; i++) {
            Thread.sleep(100);
            for (final Window w : Window.getWindows()) {
                if (w instanceof NeedSslDialog && w.isVisible()) {
                    dialog = (JDialog) w;
                }
            }
        }
        assertNotNull(dialog);
        final JButton reconnectButton = find(dialog.getContentPane(), JButton.class);
        onEdt(reconnectButton::doClick);
        assertTrue(reconnect.get());
    }
}
