/*
 * An icon-only toolbar button for the splash screen, drawn with the rounded launcher UI, with no
 * content fill, border or focus, and with its rollover look always on.
 */
package obtator.feature.welcome;

import java.awt.Dimension;

import javax.swing.Icon;

import trader.common.IconSource;
import obtator.jtscomponents.ToolbarComponent;
import obtator.jtscomponents.plaf.LauncherRoundedButtonUI;
import obtator.trader.action.TraderAction;

class WelcomeButton extends ToolbarComponent {

    final SplashScreen welcome;

    public WelcomeButton(SplashScreen welcome, TraderAction action, IconSource icon) {
        super(action);
        this.welcome = welcome;
        setUI(LauncherRoundedButtonUI.createUI(this));

        setIcon(icon.getIcon());
        setAlignmentX(0);
        setAlignmentY(0);
        setContentAreaFilled(false);
        setFocusable(false);
        setBorderPainted(false);
        LauncherRoundedButtonUI.setRolloverAlways(this, true);
    }

    @Override
    public Dimension getPreferredSize() {
        // Sizes the button exactly to its icon so that no padding is added; without an icon, the
        // inherited size is used.
        final Icon i = getIcon();
        if (i != null) { return new Dimension(i.getIconWidth(), i.getIconHeight()); }
        return super.getPreferredSize();
    }
}
