package stubs.login;

import org.junit.jupiter.api.Test;

import obtator.jauthentication.ImageChallengeDialog;

/** Security-code card: the code on the stand-in's card image logs in. */
class CardImageLoginTest extends LoginJobTest {

    @Test
    void theCodeOnTheCardLogsIn() throws Exception {
        h.login("carol", "carol-pw");
        String code = logged("card image for carol shows (\\w+)");
        answer(prompt(ImageChallengeDialog.class, null), code, "Submit");
        LoginHarness.awaitLog("carol logged in on connection");
    }
}
