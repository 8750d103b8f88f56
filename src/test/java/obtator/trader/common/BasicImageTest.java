package obtator.trader.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.Icon;

import org.junit.jupiter.api.Test;

class BasicImageTest {

    /** An image the launcher draws loads through BasicImage from its image path, at the size asked for. */
    @Test
    void imageLoadsAtTheSizeAskedFor() {
        Icon icon = new BasicImage("login-username", new CachingImageSource(true)).getIcon(24);
        assertEquals(24, icon.getIconWidth());
        assertEquals(24, icon.getIconHeight());
    }
}
