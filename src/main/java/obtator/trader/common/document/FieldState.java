package obtator.trader.common.document;

/**
 * State of an input field's text; an active state is shown with the error background.
 */
public interface FieldState {

    boolean isActive();
}
