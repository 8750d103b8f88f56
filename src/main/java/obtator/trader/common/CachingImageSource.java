/*
 * Resolves image names to resource URLs by adding an extension to the configured path; ImageSource
 * uses these URLs for loading and caching. Each lookup tries .jpg first. The .gif and then .png
 * lookups run only when the guard token is non-null and the earlier attempt found nothing.
 */
package obtator.trader.common;

import java.net.URL;

import obtator.jutils.StringUtils;

/**
 * Looks up images as .jpg, .gif or .png resources under the configured path.
 */
public class CachingImageSource extends ImageSource {

    /**
     * Neither shared instance waits on the tracker, and both find resources under images/ relative
     * to BasicImage. DEFAULT is enabled and UNTRACKED is disabled.
     */
    public static final ImageSource DEFAULT = new CachingImageSource(false, true);
    public static final ImageSource UNTRACKED = new CachingImageSource(false, false);


    public CachingImageSource(Class<?> resourceClass, String path, boolean tracked, boolean enabled) {
        super(resourceClass, path, tracked, enabled);
    }

    public CachingImageSource(boolean tracked, boolean enabled) {
        this(null, null, tracked, enabled);
    }

    public CachingImageSource(boolean tracked) {
        this(null, null, tracked, true);
    }



    @Override
    public URL findUrl(String name) {
        URL u = StringUtils.getResource(getResourceClass(), getPath() + name + ".jpg");

        String s = UiComponents.getGuardToken();
        if (s != null) {
            if (u == null) {
                u = StringUtils.getResource(getResourceClass(), getPath() + name + ".gif");
            }
        }
        if (s != null) {
            if (u == null) {
                u = StringUtils.getResource(getResourceClass(), getPath() + name + ".png");
            }
        }
        return u;
    }

    @Override
    public String toString() {
        return "common images, waits [" + isTracked() + "] classLoader: ["
                + StringUtils.getClassLoaderInfo(BasicImage.class) + "]";
    }
}
