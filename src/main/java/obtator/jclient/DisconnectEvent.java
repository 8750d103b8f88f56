package obtator.jclient;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * A notice the login form shows (for instance why the last session ended): icon, title, message
 * and an action.
 */
interface DisconnectEvent {
    Component getIconComponent();

    Component getTitleComponent();

    Component getMessageComponent();

    JComponent getActionComponent();
}
