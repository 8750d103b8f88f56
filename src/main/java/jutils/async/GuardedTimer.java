/*
 * Wraps another Scheduler and passes each scheduling call and purge straight to it, adding only a
 * flag that records whether cancel was called through this wrapper. The wrapped scheduler either
 * comes from the bridge returned by ServerState, made with a name and daemon setting, or is
 * supplied by the caller. Static helpers cancel a GuardedTimer or a plain TimerTask.
 */
package jutils.async;

import java.util.Date;
import java.util.TimerTask;

import obtator.iserver.ServerState;
import obtator.jutils.StringUtils;

public class GuardedTimer implements Scheduler {

    private final Scheduler timer;
    /**
     * Set only by cancel, after the wrapped scheduler has been cancelled, and never reset.
     */
    private boolean cancelled;

    
    public boolean isCancelled()
    {
        return cancelled;
    }
    
    public GuardedTimer(String name)
    {
        super();
        timer = ServerState.getBridge().createScheduler(name, false);
        if (StringUtils.getHolder() == null)
            CancellableTask.setBuffers(new StringUtils[4]);
    }
    
    public GuardedTimer(String name, boolean isDaemon)
    {
        super();
        StringUtils[] buffers = CancellableTask.getBuffers();
        timer = ServerState.getBridge().createScheduler(name, isDaemon);
        if (buffers != null)
            StringUtils.setHolders(new StringUtils[1]);
    }

    /**
     * Wraps an existing scheduler as is, so cancelling that scheduler elsewhere leaves isCancelled
     * false.
     */
    public GuardedTimer(Scheduler timer)
    {
        super();
        this.timer = timer;
    }
    

    /**
     * Returns early only when both CancellableTask's static buffers and the argument are null;
     * otherwise it calls cancel on the timer.
     */
    public static void cancelSafely(GuardedTimer timer)
    {
        if (CancellableTask.getBuffers() == null && timer == null)
            return;
        timer.cancel();
    }
    

    /**
     * For a CancellableTask, cancel first runs its on-cancel command and then the TimerTask
     * cancel.
     */
    public static void cancelSafely(TimerTask timer)
    {
        if (CancellableTask.getBuffers() == null && timer == null)
            return;
        timer.cancel();
    }

    /*
     * (non-Javadoc)
     * @see jutils.async.Scheduler#cancel()
     */
    @Override
    public void cancel()
    {
        // The wrapped scheduler is cancelled first, so if that call throws, the flag stays false.
        timer.cancel();
        cancelled = true;
    }

    /*
     * (non-Javadoc)
     * @see jutils.async.Scheduler#schedule(jutils.async.CancellableTask, long)
     */
    @Override
    public void schedule(CancellableTask task, long delay)
    {
        // Passed on unchanged; with a JavaTimer underneath, the delay is in milliseconds for
        // java.util.Timer.
        timer.schedule(task, delay);
    }

    /*
     * (non-Javadoc)
     * @see jutils.async.Scheduler#schedule(jutils.async.CancellableTask, long,
     * long)
     */
    @Override
    public void schedule(CancellableTask task, long delay, long period)
    {
        timer.schedule(task, delay, period);
    }

    /*
     * (non-Javadoc)
     * @see
     * jutils.async.Scheduler#scheduleAtFixedRate(jutils.async.CancellableTask,
     * long, long)
     */
    @Override
    public void scheduleAtFixedRate(CancellableTask task, long delay, long interval)
    {
        timer.scheduleAtFixedRate(task, delay, interval);
    }

    /*
     * (non-Javadoc)
     * @see jutils.async.Scheduler#purge()
     */
    @Override
    public int purge()
    {
        // Returns whatever count of removed tasks the wrapped scheduler reports.
        return timer.purge();
    }

    /*
     * (non-Javadoc)
     * @see
     * jutils.async.Scheduler#scheduleAtFixedRate(jutils.async.CancellableTask, java.util.Date, long)
     */
    @Override
    public void scheduleAtFixedRate(CancellableTask task, Date firstTime, long period)
    {
        timer.scheduleAtFixedRate(task, firstTime, period);
    }


    /*
     * (non-Javadoc)
     * @see
     * jutils.async.Scheduler#schedule(jutils.async.CancellableTask, java.util.Date,
     * long)
     */
    @Override
    public void schedule(CancellableTask task, Date firstTime, long period)
    {
        timer.schedule(task, firstTime, period);
    }
    
    /*
     * (non-Javadoc)
     * @see jutils.async.Scheduler#schedule(jutils.async.CancellableTask, java.util.Date)
     */
    @Override
    public void schedule(CancellableTask task, Date time)
    {
        timer.schedule(task, time);        
    }


}
