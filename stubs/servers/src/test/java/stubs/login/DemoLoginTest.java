package stubs.login;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static stubs.login.LoginHarness.awaitLog;
import static stubs.login.LoginHarness.find;
import static stubs.login.LoginHarness.onEdt;

import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obtator.jsetting.IniFile;
import obtator.trader.common.url.DemoUser;

/** "Try the demo", an e-mail, the demo type and the consent: the window's button logs in the demo user of that type. */
class DemoLoginTest {

    @Test
    void theDemoRequestLogsInTheDemoUserOfTheChosenType() throws Exception {
        LoginHarness h = LoginHarness.start();
        IniFile.writeSetting("Logon", "emailLogin", "true");
        Window shown = SwingUtilities.getWindowAncestor(h.window.getLoginButton());
        onEdt(() -> {
            JTextPane link = find(shown, JTextPane.class, p -> p.isShowing() && p.getText().contains("Try the demo"));
            link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
            h.window.getLoginField().setText("someone@example.com");
            find(shown, JComboBox.class, c -> c.getSelectedItem() instanceof DemoUser).setSelectedIndex(0);
            find(shown, JRadioButton.class, r -> r.isShowing() && r.getText().equals("Try the demo")).doClick();
        });
        assertTrue(h.window.getLoginButton().isEnabled());
        onEdt(h.window.getLoginButton()::doClick);
        awaitLog("demo request: e-mail someone@example.com, demo type stocks, gdprConsent=false; demo user olga");
        awaitLog("olga logged in on connection");
    }
}
