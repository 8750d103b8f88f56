package obtator.jtscomponents.plaf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.jupiter.api.Test;

import obtator.jtscomponents.plaf.classic.ClassicDefaults;
import obtator.jtscomponents.plaf.light.LightThemeDefaults;

class PlafSupportTest {

    /** The theme named in the ini is the one whose defaults are installed with the look and feel. */
    @Test
    void namedThemeIsInstalled() throws Exception {
        MetalLookAndFeel.setCurrentTheme(PlafSupport.createTheme(PlafSupport.ThemeType.forName("light")));
        UIManager.setLookAndFeel(LauncherJtsLookAndFeel.class.getName());
        assertTrue(ModernUIDefaults.getInstance() instanceof LightThemeDefaults);
        assertEquals("light", PlafSupport.getThemeName());
        // a key only the light theme's defaults write
        assertEquals(new java.awt.Color(250, 235, 235), UIManager.getColor("LoginMoreOptionPanelPaper.background"));
        assertEquals(LauncherComboBoxUI.class.getName(), UIManager.get("ComboBoxUI"));
    }

    /** The classic theme really installs its own values (its hooks override the base ones). */
    @Test
    void classicOverridesReachTheTable() throws Exception {
        MetalLookAndFeel.setCurrentTheme(PlafSupport.createTheme(PlafSupport.ThemeType.CLASSIC));
        UIManager.setLookAndFeel(LauncherJtsLookAndFeel.class.getName());
        assertTrue(ModernUIDefaults.getInstance() instanceof ClassicDefaults);
        assertEquals(java.awt.Color.WHITE, UIManager.getColor("LoginMoreOptionPanel.background"));
        assertEquals(new java.awt.Color(64, 64, 64), UIManager.getColor("RootPane.selectedBorderColor"));
    }
}
