package obtator.trader.common.document;

import java.util.EventObject;

/**
 * Tells whether the text of a filtered document is valid, and whether it is complete (a required
 * document that is still empty). Invalid text is the active state.
 */
public class FilterEvent extends EventObject implements FieldState {

    private final boolean valid;
    private final boolean complete;

    public FilterEvent(Object source, boolean valid, boolean complete) {
        super(source);
        this.valid = valid;
        this.complete = complete;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isComplete() {
        return complete;
    }

    @Override
    public boolean isActive() {
        return !valid;
    }
}
