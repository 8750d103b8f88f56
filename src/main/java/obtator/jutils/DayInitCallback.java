/*
 * An overnight activity that recomputes its manager's day fields from the date it is given, and
 * counts as a real day change.
 */
package obtator.jutils;

class DayInitCallback implements Callback {
    final OvernightManager manager;

    DayInitCallback(OvernightManager m) {
        this.manager = m;
    }

    @Override
    public void handle(OffsetCalendar c) {
        OvernightManager.dayInitFor(this.manager, c, false);
    }
}
