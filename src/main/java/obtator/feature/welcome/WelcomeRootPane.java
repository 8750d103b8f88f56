/*
 * A root pane that paints its own background before the normal root pane painting. It draws the
 * splash image at the top-left corner when there is one, and otherwise fills with the splash
 * background color. When WelcomeDialogs.getFlags() is non-null, it fills with whatever color the
 * Graphics already holds.
 */
package obtator.feature.welcome;

import java.awt.Graphics;

import javax.swing.JRootPane;
import javax.swing.plaf.basic.BasicRootPaneUI;

class WelcomeRootPane extends JRootPane {

    final SplashScreen welcome;

    WelcomeRootPane(SplashScreen welcome) {
        this.welcome = welcome;
    }

    @Override
    protected void paintComponent(Graphics g) {
        var guard = WelcomeDialogs.getFlags();
        if (guard == null) {
            if (SplashScreen.splashImageOf(welcome) != null) {
                g.drawImage(SplashScreen.splashImageOf(welcome), 0, 0, null);
                if (guard != null) {
                    g.setColor(SplashScreen.bgColorOf(welcome));
                    g.fillRect(0, 0, getWidth(), getHeight());
                }
            } else {
                g.setColor(SplashScreen.bgColorOf(welcome));
                g.fillRect(0, 0, getWidth(), getHeight());
            }
        } else {
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        super.paintComponent(g);
    }

    @Override
    public void updateUI() {
        // Always installs the basic root pane UI, so the look and feel's own root pane UI is not
        // used for this pane.
        setUI(BasicRootPaneUI.createUI(this));
    }

}
