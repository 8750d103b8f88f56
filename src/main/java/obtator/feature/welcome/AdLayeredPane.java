/*
 * Lays out a single ad panel in a layered pane by sizing it to its scaled size and placing it in a
 * bottom corner, using its preferred width and height as margins.
 */
package obtator.feature.welcome;

import java.awt.Dimension;

import javax.swing.JLayeredPane;

import obtator.feature.welcome.ads.AdImageContainer;
import obtator.jclient.ClientFlags;

final class AdLayeredPane extends JLayeredPane {

    final AdImageContainer adPanel;

    AdLayeredPane(AdImageContainer adPanel) {
        this.adPanel = adPanel;
    }

    @Override
    public void doLayout() {
        var guard = WelcomeDialogs.getFlags();
        Dimension size = adPanel.getScaledSize();
        adPanel.setSize(size);
        // When WelcomeDialogs.getFlags() is null and ClientFlags is enabled, the ad goes
        // bottom-left and layout stops; otherwise it goes bottom-right. For example, in an 800x600
        // pane, a 200x100 ad with preferred size 10x20 is placed at x 590, y 480.
        if (guard == null) {
            if (ClientFlags.isEnabled()) {
                adPanel.setLocation(adPanel.getPreferredWidth(),
                        getSize().height - adPanel.getSize().height - adPanel.getPreferredHeight());
                if (guard == null) {
                    return;
                }
            }
            size = getSize();
        }
        adPanel.setLocation(getSize().width - adPanel.getSize().width - adPanel.getPreferredWidth(),
                getSize().height - adPanel.getSize().height - adPanel.getPreferredHeight());
    }
}
