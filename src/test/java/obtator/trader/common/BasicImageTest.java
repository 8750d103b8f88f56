package obtator.trader.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.Icon;

import org.junit.jupiter.api.Test;

import jutils.thread.TimedCache;
import jutils.thread.TimedEntry;
import obtator.feature.TestSupport;
import trader.common.CachedIcon;

class BasicImageTest {

    /** An image the launcher draws loads through BasicImage from its image path, at the size asked for. */
    @Test
    void imageLoadsAtTheSizeAskedFor() {
        Icon icon = new BasicImage("login-username", new CachingImageSource(true)).getIcon(24);
        assertEquals(24, icon.getIconWidth());
        assertEquals(24, icon.getIconHeight());
    }

    /** A colored icon of an image built without a size keeps the image's own size. */
    @Test
    void coloredIconOfAnUnsizedImageHasTheImagesSize() {
        BasicImage image = new BasicImage("error", new CachingImageSource(true));
        Icon plain = image.getDefaultIcon();
        Icon colored = image.getColoredIcon(java.awt.Color.RED);
        assertEquals(plain.getIconWidth(), colored.getIconWidth());
        assertEquals(plain.getIconHeight(), colored.getIconHeight());
    }

    /** A cache over its capacity is trimmed back to it again after it was cleared and refilled. */
    @Test
    void cacheRefilledAfterClearIsTrimmedToItsCapacity() throws Exception {
        TimedCache<String, TimedEntry<String, String>> cache = new TimedCache<>(2, 0);
        for (int i = 0; i < 3; i++)
            cache.put("a" + i, new TimedEntry<>("a" + i, "v"));
        cache.clear();
        for (int i = 0; i < 5; i++)
            cache.put("b" + i, new TimedEntry<>("b" + i, "v"));
        TestSupport.await(() -> cache.size() <= 2);
        assertEquals(2, cache.size());
    }

    /** Icons over the cache's capacity are trimmed too, although an icon's key is not its cache key. */
    @Test
    void iconsOverTheCapacityAreTrimmed() throws Exception {
        TimedCache<String, CachedIcon> cache = new TimedCache<>(2, 0);
        for (int i = 0; i < 5; i++)
            cache.put("icon" + i, new CachedIcon(new javax.swing.ImageIcon()));
        TestSupport.await(() -> cache.size() <= 2);
        assertEquals(2, cache.size());
    }
}
