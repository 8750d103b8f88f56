package obtator.jutils;

/**
 * Overnight callback that re-initialises the manager's day fields to the crossing date.
 */
class AccessMarker implements Callback {
    final OvernightManager manager;

    AccessMarker(OvernightManager m) {
        this.manager = m;
    }

    @Override
    public void handle(OffsetCalendar c) {
        OvernightManager.dayInitFor(this.manager, c, false);
    }
}
