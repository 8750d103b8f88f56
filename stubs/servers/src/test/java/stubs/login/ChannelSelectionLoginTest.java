package stubs.login;

import javax.swing.JList;

import org.junit.jupiter.api.Test;

import obtator.jauthentication.ChannelSelectDialog;
import obtator.jutils.WindowState;

/**
 * Second-factor channel selection: the user offered SMS, voice and the challenge picks SMS, then
 * changes the device from the code prompt, picks the challenge and answers it with the response of
 * the stand-in's device.
 */
class ChannelSelectionLoginTest extends LoginJobTest {

    private static ChannelSelectDialog choose(ChannelSelectDialog not, boolean last) throws Exception {
        ChannelSelectDialog select = prompt(ChannelSelectDialog.class, not);
        JList<?> channels = LoginHarness.find(select, JList.class, l -> true);
        LoginHarness.onEdt(() -> channels.setSelectedIndex(last ? channels.getModel().getSize() - 1 : 0));
        LoginHarness.click(select, "OK");
        return select;
    }

    @Test
    void theDeviceChangedFromTheCodePromptLogsIn() throws Exception {
        h.login("grace", "grace-pw");
        ChannelSelectDialog first = choose(null, false);
        logged("\\[SMS to grace\\] security code (\\d+)");
        WindowState sms = prompt(WindowState.class, null);
        clickLink(sms, "Change device");
        choose(first, true);
        String response = logged("\\[device of grace\\] challenge \\d+ -> response (\\d+)");
        answer(prompt(WindowState.class, sms), response, "OK");
        LoginHarness.awaitLog("grace logged in on connection");
    }
}
