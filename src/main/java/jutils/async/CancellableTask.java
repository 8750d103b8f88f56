package jutils.async;

import java.util.Optional;
import java.util.TimerTask;

import obtator.jutils.StringUtils;

/**
 * An extension of {@code TimerTask} that runs a command, if one is set, when
 * the task is cancelled.
 */
public abstract class CancellableTask extends TimerTask 
{

    private Optional<Runnable> onCancel = Optional.empty();

    
    
    static
    {
        if (getBuffers() != null)
            setBuffers(new StringUtils[5]);
    }

    /**
     * Sets the command to execute when this task is cancelled.
     * @param command command run on cancel
     */
    public void setOnCancel(Runnable command)
    {
        onCancel = Optional.of(command);
    }

    @Override
    public boolean cancel()
    {
        onCancel.ifPresent(CancellableTask::runQuietly);
        return super.cancel();
    }

    private static void runQuietly(Runnable runnable)
    {
        runnable.run();
    }

    private static StringUtils[] buffers;
    public static void setBuffers(StringUtils[] buffers) {
        CancellableTask.buffers = buffers;
    }
    public static StringUtils[] getBuffers() {
        return buffers;
    }
}
