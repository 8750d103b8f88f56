package obtator.jutils;

/**
 * Told when a watched state (a field's completeness, a dialog's activity) turns on or off.
 */
public interface StateListener {

    void onStateChanged(boolean active);
}
