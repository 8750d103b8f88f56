package obtator.autoupdate;

import mivalia.DontObfuscate;

/**
 * The release channel updates are taken from.
 */
public enum PreferredChannel implements DontObfuscate {
    RELEASE,
    BETA,
    ALPHA,
    NIGHTLY;

    /**
     * The nightly channel is offered only when the service enables it.
     */
    public boolean isEnabled() {
        return this != NIGHTLY || AutoUpdateChecker.getService().isNightlyChannelEnabled();
    }
}
