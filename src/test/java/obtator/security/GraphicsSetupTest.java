package obtator.security;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GraphicsSetupTest {

    /**
     * The property names blanked in the code are skipped: the start went on to set the font
     * settings instead of failing with "key can't be empty".
     */
    @Test
    void fontSettingsAreAppliedDespiteTheBlankPropertyNames() {
        assertDoesNotThrow(GraphicsSetup::applyFontSettings);
        assertEquals("true", System.getProperty("swing.aatext"));
    }
}
