package obtator.trader.common.document;

import java.util.EventListener;

/**
 * Told when the validity of a filtered document changes.
 */
public interface FilterListener extends EventListener {

    void filterChanged(FilterEvent event);
}
