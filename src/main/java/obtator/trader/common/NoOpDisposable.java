/*
 * Disposable whose destroy does nothing; it backs Disposable.NO_OP.
 */
package obtator.trader.common;

final class NoOpDisposable implements Disposable {
    @Override
    public void destroy() {
    }
}
