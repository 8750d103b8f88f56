package stubs.login;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import obtator.jauthentication.ImageChallengeDialog;
import obtator.jclient.ClientConfig;
import obtator.jutils.StringUtils;

/**
 * Security-code card: the code on the stand-in's card image logs in; shown to a session that may
 * go read-only, the prompt leaves the client configuration as it was.
 */
@TestMethodOrder(OrderAnnotation.class)
class CardImageLoginTest extends LoginJobTest {

    @Test
    @Order(1)
    void theCardPromptOfAReadOnlyCapableSessionKeepsTheClientConfiguration() throws Exception {
        loginReadOnlyCapable("carol", "carol-pw");
        ClientConfig config = StringUtils.instance().getClientConfig();
        String directory = config.getDirectory();
        logged("card image for carol shows (\\w+)");
        ImageChallengeDialog prompt = prompt(ImageChallengeDialog.class, null);
        assertEquals(directory, config.getDirectory());
        LoginHarness.click(prompt, "Cancel");
        LoginHarness.await("a usable login window", h::loginUsable);
    }

    @Test
    @Order(2)
    void theCodeOnTheCardLogsIn() throws Exception {
        h.login("carol", "carol-pw");
        String code = logged("card image for carol shows (\\w+)");
        answer(prompt(ImageChallengeDialog.class, null), code, "Submit");
        LoginHarness.awaitLog("carol logged in on connection");
    }
}
