/*
 * Implements Scheduler on a single java.util.Timer whose thread name gets a prefix from
 * NamedThread and whose daemon flag comes from the caller; each method passes its call straight to
 * that Timer. Since a Timer runs all tasks on one thread, a slow task delays the rest.
 */
package jutils.async;

import java.util.Date;
import java.util.Timer;

import obtator.jutils.NamedThread;

public class JavaTimer implements Scheduler {

    private final Timer timer;

    public JavaTimer(String name, boolean daemon)
    {
        this.timer = new Timer(NamedThread.prefixedName(name), daemon);
    }

    /*
     * (non-Javadoc)
     * @see jutils.async.Scheduler#cancel()
     */
    @Override
    public void cancel()
    {
        // After this, the Timer rejects further scheduling with IllegalStateException.
        timer.cancel();
    }

    /*
     * (non-Javadoc)
     * @see jutils.async.Scheduler#purge()
     */
    @Override
    public int purge()
    {
        return timer.purge();
    }
    
    @Override
    public void schedule(CancellableTask task, long delay)
    {
        // Timer throws IllegalArgumentException for a negative delay and IllegalStateException for
        // a task already scheduled or cancelled.
        timer.schedule(task, delay);
    }

    @Override
    public void schedule(CancellableTask task, long delay, long period)
    {
        timer.schedule(task, delay, period);
    }

    @Override
    public void scheduleAtFixedRate(CancellableTask task, Date time, long period)
    {
        // Fixed-rate runs catch up after a late start, unlike the fixed-delay schedule overloads.
        timer.scheduleAtFixedRate(task, time, period);
    }

    @Override
    public void scheduleAtFixedRate(CancellableTask task, long delay, long interval)
    {
        timer.scheduleAtFixedRate(task, delay, interval);
    }

    @Override
    public void schedule(CancellableTask task, Date firstTime, long period)
    {
        timer.schedule(task, firstTime, period);
    }

    @Override
    public void schedule(CancellableTask task, Date time)
    {
        timer.schedule(task, time);        
    }

    
}
