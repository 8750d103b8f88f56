package obtator.jclient;

import obtator.jtscomponents.ItemSelectionListener;
import obtator.jtscomponents.SelectableItem;

/**
 * After a saved login was taken, the fields and the login button are brought up to date.
 */
class ModelSelectionHandler implements ItemSelectionListener {
    final LoginWindow window;

    ModelSelectionHandler(final LoginWindow window) {
        this.window = window;
    }

    @Override
    public void itemSelected(final SelectableItem item) {
        this.window.getModel().updateFieldStates();
        this.window.updateLoginButton();
    }
}
