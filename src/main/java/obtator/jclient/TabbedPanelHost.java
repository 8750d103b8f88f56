/*
 * Contract for a panel that holds the login top and bottom panels and a scroll pane.
 */
package obtator.jclient;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public interface TabbedPanelHost {
    
    LoginFormPanel getTopPanel();
    
    LoginFieldsPanel getBottomPanel();
    
    JScrollPane getScrollPane();
    
    void refresh();
    
    default void onEvent(BaseLoginWindow paneHost) {
        //no op
    }
    
    /**
     * Casts this object, so an implementer that is not a JPanel throws ClassCastException.
     */
    default JPanel asPanel() {
        return (JPanel)this;
    }

}
