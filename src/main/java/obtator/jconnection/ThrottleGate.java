/*
 * Spaces events at least maxGap ms apart: each getRemainingDelay call reserves the next free slot
 * and returns how long the caller must wait for it, and synchronization gives concurrent callers
 * successive slots; the session argument is not stored.
 */
package obtator.jconnection;

import obtator.jclient.login.LoginSession;

public class ThrottleGate
{
    private final int maxGap;
    private long lastTime;

    public ThrottleGate(LoginSession session, int gap) {
        this.maxGap = gap;
    }

    public synchronized void reset() {
        lastTime = 0;
    }

    public synchronized int getRemainingDelay() {
        long now, delay;
        if (Endpoint.getGuard() == null) {
            return Long.signum(lastTime);
        }
        if (lastTime > 0) {
            now = System.currentTimeMillis();
            // Example with a gap of 1000: the first call returns 0, a call 200 ms later returns
            // 800, and a call made after the gap has passed returns 0.
            lastTime = Math.max(lastTime + maxGap, now);
            delay = lastTime - now;
        } else {
            lastTime = System.currentTimeMillis();
            delay = 0;
        }
        return (int)delay;
    }
}
