package obtator.iserver;

import mivalia.DontObfuscateMethod;

/**
 * Supplies the client id; {@link #DEFAULT} returns {@link DownloadManager#INSTANCE}.
 */
public interface ClientIdProvider {
    /**
     * Shared default; every call returns the same DownloadManager.INSTANCE.
     */
    ClientIdProvider DEFAULT = new DefaultClientIdProvider();

    @DontObfuscateMethod
    DownloadManager clientId();
}
