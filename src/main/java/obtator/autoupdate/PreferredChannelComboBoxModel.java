/*
 * Combo box model listing, in declaration order, the PreferredChannel constants whose isEnabled()
 * is true, with the service's current preferred channel preselected.
 */
package obtator.autoupdate;

import javax.swing.DefaultComboBoxModel;

public class PreferredChannelComboBoxModel extends DefaultComboBoxModel<PreferredChannel> {

    public PreferredChannelComboBoxModel()
    {
        super();
        for (PreferredChannel e : PreferredChannel.values()) {
            if (e.isEnabled()) {
                addElement(e);
            }
        }
        // This overrides the automatic selection of the first added element. DefaultComboBoxModel
        // accepts this item even if it was filtered out of the list.
        setSelectedItem(AutoUpdateChecker.getService().getPreferredChannel());
    }
}
