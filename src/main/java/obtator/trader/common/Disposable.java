/*
 * Contract for releasing resources; NO_OP is a shared implementation that does nothing.
 */
package obtator.trader.common;

import mivalia.DontObfuscateMethod;

public interface Disposable {
    static Disposable NO_OP = new NoOpDisposable();

    @DontObfuscateMethod
    void destroy();
}
