package obtator.trader.common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

/**
 * The cancel (Escape) action of a root pane, running the given listener.
 */
class CancelActionAdapter extends AbstractAction {

    private final ActionListener listener;

    CancelActionAdapter(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        listener.actionPerformed(e);
    }
}
