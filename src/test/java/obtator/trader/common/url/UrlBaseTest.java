package obtator.trader.common.url;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UrlBaseTest {

    /** Peers of the China regions download from the mirror; the port of host:port is ignored. */
    @Test
    void chinesePeerByRegionHost() {
        assertTrue(UrlBase.isChinesePeer("MCGW1.tradehub-cn.example:4000"));
        assertFalse(UrlBase.isChinesePeer("ndc1.tradehub.example"));
        assertFalse(UrlBase.isChinesePeer(null));
    }
}
