package obtator.trader.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;

class DisplayLevelTest {

    /** A placeholder image loads fully, at its size. */
    @Test
    void placeholderLoadsAtItsSize() {
        Image background = DisplayLevel.LOGIN_LIVE_BACKGROUND.getImage();
        assertNotNull(background);
        assertEquals(640, background.getWidth(null));
        assertEquals(480, background.getHeight(null));
        assertEquals(16, DisplayLevel.USERNAME_ICON.getIcon(16).getIconWidth());
    }

    @Test
    void nothingHasNoImage() {
        assertNull(DisplayLevel.NOTHING.getImage());
        assertNull(DisplayLevel.NOTHING.toIcon());
    }

    /** help-item-120 is a fixed file: its bytes are key material of the auto-restart file. */
    @Test
    void helpItemIsFixed() throws Exception {
        URL url = new CachingImageSource(true).findUrl("help-item-120");
        assertNotNull(url);
        try (InputStream in = url.openStream()) {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(in.readAllBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            assertEquals("2287f5429b61ccaa1db17b08d4a4397915116c5390420f6ec59847957bd7429f", hex.toString());
        }
    }
}
