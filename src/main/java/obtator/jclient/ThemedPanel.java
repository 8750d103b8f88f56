/*
 * Panel that reapplies link styling to its owner's message and note panes each time the look and
 * feel updates it.
 */
package obtator.jclient;

import javax.swing.JPanel;

import obtator.jtscomponents.plaf.ModernUIDefaults;

class ThemedPanel extends JPanel {

    final BaseLoginWindow owner;
            
    ThemedPanel(BaseLoginWindow owner) {
        this.owner = owner;
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // updateUI is already called by the JPanel constructor, before owner is set
        if (owner == null) {
            return;
        }
        // Each pane is styled only when it is present; the note pane gets the variant called with
        // false.
        if (BaseLoginWindow.getMessagePane(owner) != null) {
            ModernUIDefaults.applyLinkStyle(BaseLoginWindow.getMessagePane(owner));
        }
        if (BaseLoginWindow.getNotePane(owner) != null) {
            ModernUIDefaults.applyLinkStyle(BaseLoginWindow.getNotePane(owner), false);
        }
    }
    
}
