package obtator.jutils;

import java.net.URL;
import java.util.Collections;
import java.util.List;

import obtator.jconnection.ContractMatcher;
import obtator.jconnection.Endpoint;

/**
 * Builds the endpoints an {@link HttpRequest} may use.
 */
public class UrlCreator {

    /**
     * Number of hot backup sites tried after the named one.
     */
    private static final int MAX_HOT_BACKUP_SITES = 3;

    public enum CheckHbSitesToken {
        /**
         * The URL and its hot backup sites ("host-hb1", "host-hb2", ... of the same domain).
         */
        CHECK_HB_SITES {
            @Override
            public List<Endpoint> makeHbList(String url) {
                return ContractMatcher.hotBackupPgl(endpointOf(url), MAX_HOT_BACKUP_SITES, false);
            }
        },
        /**
         * Only the URL itself.
         */
        DO_NOT_CHECK_HB_SITES {
            @Override
            public List<Endpoint> makeHbList(String url) {
                return Collections.singletonList(endpointOf(url));
            }
        };

        /**
         * The endpoints to try, the given URL first; never empty.
         */
        public abstract List<Endpoint> makeHbList(String url);
    }

    static Endpoint endpointOf(String url) {
        int port = -1;
        try {
            port = new URL(url).getPort();
        } catch (Exception ex) {
            // not a URL: the endpoint keeps the text and no port
        }
        return new Endpoint(url, port);
    }
}
