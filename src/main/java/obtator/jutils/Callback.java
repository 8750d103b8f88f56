package obtator.jutils;

/**
 * An overnight activity: called with the new date when the day crosses.
 */
public interface Callback {

    void handle(OffsetCalendar newDate);
}
