/*
 * Defines a region whose host check succeeds for any host string, passing null as the last
 * argument to the UrlRegion constructor.
 */
package obtator.trader.common.url;

/**
 * Region that accepts every host.
 */
final class AcceptAllUrlRegion extends UrlRegion {
    AcceptAllUrlRegion(String regionShortName, String hostCnameLive, String hostCnameGw, int port) {
        super(regionShortName, hostCnameLive, hostCnameGw, port, null);
    }

    @Override
    public boolean accepts(String host) {
        // The host is ignored, so null passes too.
        return true;
    }
}
