package obtator.jutils;

import obtator.jutils.thread.Snoozer;

/**
 * Element type of the snoozer handler array ({@link Snoozer#getHandlers()}): while that array is
 * null the snoozers run their default timing.
 */
public class Handler {

    public static void setHandlers(Handler[] handlers) {
        Snoozer.setHandlers(handlers);
    }
}
