package obtator.jtscomponents.plaf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.jupiter.api.Test;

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
}
