package obtator.jutils;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Map;

/**
 * One message request queued on a {@link WindowController}: where, what and how to show it.
 */
public class MessageRequest {
    private final Component parent;
    private final String text;
    private final int messageType;
    private final int optionType;
    private final String altMsg;
    private final boolean modal;

    public MessageRequest(Component parent, String text, int messageType, int optionType, String altMsg, boolean modal) {
        this.parent = parent;
        this.text = text;
        this.messageType = messageType;
        this.optionType = optionType;
        this.altMsg = altMsg;
        this.modal = modal;
    }

    public Component getParent() {
        return this.parent;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Link actions of the message; plain requests have none.
     */
    public Map<String, ActionListener> getActions() {
        return null;
    }

    /**
     * Builds the dialog for this request, as MessageDialogs does for a direct one.
     */
    public WindowState createDialog(boolean useDialog) {
        return WindowState.showDialog(this.parent, this.text, this.messageType, this.optionType, this.altMsg, this.modal, useDialog);
    }

    @Override
    public String toString() {
        return "[parent=" + this.parent + ",text=" + this.text + ",messageType=" + this.messageType
                + ",optionType=" + this.optionType + ",altMsg=" + this.altMsg + ",modal=" + this.modal + "]";
    }
}
