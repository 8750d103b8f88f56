/*
 * Action listener bound to an HtmlMessagePanel; its actionPerformed body is empty, so events it
 * receives change nothing.
 */
package obtator.jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionHandler implements ActionListener {
    
    final HtmlMessagePanel owner;

    ActionHandler(HtmlMessagePanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {       

    }
    
}
