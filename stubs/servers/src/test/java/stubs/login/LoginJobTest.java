package stubs.login;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;

import obtator.jclient.LoginWindow;
import obtator.jclient.readonly.ReadOnlyLaunchController;
import obtator.jconnection.ConnectionSettings;
import obtator.trader.common.document.LauncherTextField;

/**
 * Shared by the login-job tests of the authentication (one JVM, one harness and at most one
 * successful login a class): waiting for a prompt, answering it, reading what the stand-in logged.
 */
abstract class LoginJobTest {

    static LoginHarness h;

    @BeforeAll
    static void start() throws Exception {
        h = LoginHarness.start();
    }

    /** A showing window of that type other than the one given, waited for. */
    static <W extends Window> W prompt(Class<W> type, Window not) throws InterruptedException {
        return type.cast(LoginHarness.window(type.getSimpleName(), w -> type.isInstance(w) && w != not));
    }

    /**
     * Logs the user in and, once the session is up, switches its read-only client on (nothing in
     * the launcher sets its switches); returns that client.
     */
    static ReadOnlyLaunchController loginReadOnlyCapable(String user, String password) throws Exception {
        Field connector = LoginWindow.class.getDeclaredField("connector");
        connector.setAccessible(true);
        ConnectionSettings settings = (ConnectionSettings) connector.get(h.window);
        h.login(user, password);
        LoginHarness.await("the login connection", () -> settings.getSession() != null);
        ReadOnlyLaunchController readOnly = settings.getSession().getSessionHandler().getReadOnlyClient();
        readOnly.setActive(true);
        readOnly.setReadOnlyMode(true);
        return readOnly;
    }

    /** Types the text into the prompt's first code field and presses the button. */
    static void answer(Window prompt, String text, String button) throws Exception {
        JTextComponent field = LoginHarness.find(prompt, LauncherTextField.class, Component::isShowing);
        LoginHarness.onEdt(() -> field.setText(text));
        LoginHarness.click(prompt, button);
    }

    /** Clicks the showing link pane (the launcher's HTML links) whose text contains the given text. */
    static void clickLink(Container root, String text) throws Exception {
        JTextPane pane = LoginHarness.find(root, JTextPane.class, p -> p.isShowing() && p.getText().contains(text) && link(p) != null);
        if (pane == null) {
            throw new AssertionError("no link \"" + text + "\" in " + root);
        }
        LoginHarness.onEdt(() -> link(pane).mouseReleased(new MouseEvent(pane, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false)));
    }

    private static MouseListener link(JTextPane pane) {
        for (MouseListener l : pane.getMouseListeners()) {
            if (l.getClass().getSimpleName().equals("PaneClickListener")) {
                return l;
            }
        }
        return null;
    }

    /** Waits until the login is usable again and its window shows a text containing the given one. */
    static void awaitLoginMessage(String text) throws InterruptedException {
        LoginHarness.await("the login window showing \"" + text + "\"", () -> h.loginUsable() && LoginHarness.find(
                SwingUtilities.getWindowAncestor(h.window.getLoginButton()), JTextComponent.class,
                t -> t.isShowing() && t.getText().contains(text)) != null);
    }

    /** The first group of the stand-in's next log line matching the regex. */
    static String logged(String regex) throws InterruptedException {
        return LoginHarness.awaitLog(regex).group(1);
    }
}
