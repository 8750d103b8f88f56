/*
 * Hands out cipher sessions through ConnectionCallbacks.createCipher and keeps the most recent one
 * in cachedKey, so a repeat request for the same key length returns that same object instead of
 * building a new one.
 */
package obtator.jauthentication;

import obtator.jauthentication.crypt.CipherContextFactory;
import obtator.jauthentication.crypt.CipherSession;

public abstract class AbstractAuthClient implements ConnectionCallbacks {
    private CipherSession cachedKey;

    @Override
    public CipherSession createCipher(int keyLength, boolean isServer) {
        final boolean isTwsServer = Flags.isNotServerMode();
        final CipherSession cached = this.cachedKey;

        if (isTwsServer) {
            // Reuse the cached cipher when its key length matches.
            if (cached != null && cached.getVersion() == keyLength) {
                return cached;
            }

            // With no usable cached session, a client-side request gets null; only a request with
            // isServer true builds a session.
            if (!isServer) {
                return null;
            }

            this.cachedKey = CipherContextFactory.createChecked(keyLength, true);
        } else {
            this.cachedKey = CipherContextFactory.createChecked(this.cachedKey.getVersion(), true);
        }

        return this.cachedKey;
    }
}
