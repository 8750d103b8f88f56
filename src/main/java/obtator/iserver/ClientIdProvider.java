package obtator.iserver;

import mivalia.DontObfuscateMethod;

/**
 * Supplies the client id; {@link #DEFAULT} returns {@link ServerRef#DEFAULT}.
 */
public interface ClientIdProvider {
    /**
     * Shared default; every call returns the same ServerRef.DEFAULT.
     */
    ClientIdProvider DEFAULT = new DefaultClientIdProvider();

    @DontObfuscateMethod
    ServerRef clientId();
}
