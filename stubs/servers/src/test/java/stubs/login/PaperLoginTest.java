package stubs.login;

import static stubs.login.LoginHarness.awaitLog;
import static stubs.login.LoginHarness.onEdt;

import org.junit.jupiter.api.Test;

import obtator.jclient.BaseLoginWindow;
import obtator.jclient.login.CredentialCodec;
import obtator.jsetting.IniFile;

/** "Paper trading" reaches the server as the paper flag, and the launcher keeps the paper account the server answers. */
class PaperLoginTest {

    @Test
    void aPaperLoginIsFlaggedAndAnsweredAsPaper() throws Exception {
        LoginHarness h = LoginHarness.start();
        onEdt(() -> h.window.getLoginFields().getTradingModeCombo().setSelectedItem(BaseLoginWindow.TradingMode.PAPER));
        h.login("alice", "alice-pw");
        awaitLog("connect request of alice: flags 0x\\w+, paper yes");
        awaitLog("-> 38;523;paper=alice_paper;");
        LoginHarness.await("the paper account stored", () -> CredentialCodec.encode("Salice_paper")
                .equals(IniFile.getValue("Credentials", "alice", null)));
    }
}
