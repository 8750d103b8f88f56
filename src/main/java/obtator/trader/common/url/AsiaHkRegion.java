/*
 * Defines a region that hands its names, port and default flag unchanged to UrlRegion and
 * overrides only its display text.
 */
package obtator.trader.common.url;

import obtator.ji18n.Localizer;

final class AsiaHkRegion extends UrlRegion {
    AsiaHkRegion(String regionShortName, String hostCnameLive, String hostCnameGw,
            int port, boolean defaultRegion) {
        super(
                regionShortName,
                hostCnameLive,
                hostCnameGw,
                port,
                defaultRegion,
                null);
    }

    @Override
    public String toString() {
        // The label is fetched from Localizer on each call rather than stored in a field.
        return Localizer.translate("Asia_HK");
    }
}
