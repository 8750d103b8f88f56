/*
 * Passes throwables that escape a thread to a newly created ExceptionHandler.
 */
package jutils;

final class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(final Thread t, final Throwable e) {
        // ThreadDeath is skipped, so it is dropped without handling.
        if (!(e instanceof ThreadDeath)) {
            new ExceptionHandler().handle(e);
        }
    }

}
