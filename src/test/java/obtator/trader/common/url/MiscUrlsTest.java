package obtator.trader.common.url;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class MiscUrlsTest {

    /** The start waits on the callback, so it runs whether the URLs load or not. */
    @Test
    void callbackAlwaysRuns() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        MiscUrls.requestMiscUrls(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    void valuesComeFromTheSettings() {
        UrlFormatter.getInstance().putSetting("additionalDemoUsers", "demo1:Stocks, demo2");
        UrlFormatter.getInstance().putSetting("wbDemoDirect", "1");
        DemoUser[] users = MiscUrls.getAdditionalDemoUsers();
        assertEquals(2, users.length);
        assertEquals("demo1", users[0].getUserName());
        assertEquals("Stocks", users[0].getDemoType());
        assertTrue(MiscUrls.isWbDemoDirect());
        UrlFormatter.getInstance().putSetting("loginHelp", "http://127.0.0.1:8080/help");
        assertEquals("http://127.0.0.1:8080/help", MiscUrls.loginHelp.getValue());
    }
}
