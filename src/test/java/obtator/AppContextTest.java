package obtator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;

import org.junit.jupiter.api.Test;

import obtator.jsetting.IniFile;

class AppContextTest {

    /** With a stored screen height the scale is the ratio of the heights, also below 1. */
    @Test
    void scaleForAScreenLowerThanTheStoredOneIsTheRatioOfTheHeights() {
        IniFile ini = new IniFile();
        ini.setValue("Logon", "screenHeight", "2000");
        AppContext.configure(null, ini);
        assertEquals(0.5f, AppContext.getScaleForScreen(new Dimension(1000, 1000)));
    }
}
