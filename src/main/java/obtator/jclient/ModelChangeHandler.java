package obtator.jclient;

import obtator.jtscomponents.ItemSelectionListener;
import obtator.jtscomponents.SelectableItem;

/**
 * A saved login was chosen in the popup: it becomes the user name and the password is asked for.
 */
class ModelChangeHandler implements ItemSelectionListener {
    final LoginWindow window;

    ModelChangeHandler(final LoginWindow window) {
        this.window = window;
    }

    @Override
    public void itemSelected(final SelectableItem item) {
        this.window.getLoginField().setText(item.getText());
        this.window.getPasswordField().setText("");
        this.window.getPasswordField().requestFocusInWindow();
    }
}
