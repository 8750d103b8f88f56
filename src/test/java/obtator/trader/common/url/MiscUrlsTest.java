package obtator.trader.common.url;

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
}
