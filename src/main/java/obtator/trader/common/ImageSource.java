/*
 * Base for image lookups. Subclasses map a name to a URL through findUrl, and this class loads the
 * image with the default Toolkit, optionally waits on BasicImage's tracker, and caches the result
 * per name. getIcon and getImage lead through getImageChecked, which returns null for blank names,
 * into loadCachedImage. Constructors default the resource class to BasicImage and normalize the
 * path.
 */
package obtator.trader.common;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;

import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;

public abstract class ImageSource {

    private final Class<?> resourceClass;
    private final String path;
    private final boolean tracked;
    private final boolean enabled;
    private final ImageSource fallback;
    /**
     * Holds only successful loads, so a name whose URL is missing is searched again on each
     * request.
     */
    private final HashMap<String, Image> cache = new HashMap<>();

    public Class<?> getResourceClass() { return resourceClass; }
    public String getPath() { return path; }
    boolean isTracked() { return tracked; }
    public boolean isEnabled() { return enabled; }
    ImageSource getFallback() { return fallback; }

    public ImageSource() {
        this(false, true);
    }

    protected ImageSource(boolean tracked) {
       this(tracked, true);
    }

    protected ImageSource(boolean tracked, boolean enabled) {
        this(null, null, tracked, enabled);
    }

    public ImageSource(Class<?> resourceClass, String path, boolean tracked, boolean enabled) {
        this.resourceClass = (resourceClass == null) ? BasicImage.class : resourceClass;
        // normalizePath gets the original argument, so a null resourceClass is still treated like
        // BasicImage there.
        this.path = normalizePath(path, resourceClass);
        this.tracked = tracked;
        this.enabled = enabled;
        // A tracked source is its own fallback; an untracked one gets a tracked delegate that
        // finds URLs through this source.
        fallback = tracked ? this : new DelegatingImageLoader(this, true, enabled);
    }

    public abstract URL findUrl(String name);

    /**
     * Sources that deliver their own dimmed images return true; this one dims in BasicImage.
     */
    public boolean hasNativeDimming() {
        return false;
    }
   
    public ImageIcon getIcon(String imageName) {
        Image image = getImage(imageName);
        return image != null ? new ImageIcon(image) : null;
    }

    /**
     * @param name Image name
     * @return Loaded image
     */
    public Image getImage(String name) {
        return getImageChecked(name, true);
    }
    
    public Image getImageChecked(String name, boolean warn) {
        Image image = null;
        if (StringUtils.isBlank(name)) {
            return image;
        }

        image = loadCachedImage(name, warn);
        return image;
    }

    protected Image loadImage(URL u) throws Exception {
        Image image = Toolkit.getDefaultToolkit().getImage(u);
        if (tracked) {
            // Toolkit.getImage loads asynchronously, so this blocks until the tracker reports the
            // image finished.
            BasicImage.getTracker().awaitImage(image);
        }
        return image;
    }

    private Image loadCachedImage(String name, boolean warn) {
        String s = UiComponents.getGuardToken();
        Image image = cache.get(name);
        // With a non-null guard token a cached image returns at once; otherwise the lookup, load
        // and store follow.
        if (s == null || image != null) {
            return image;
        }
        try {
            URL u = findUrl(name);

            if (u != null) {
                image = loadImage(u);
                cache.put(name, image);
                return image;
            }

            // A missing URL leaves image null and, when warn is set, logs the name and this
            // source.
            if (warn) {
                AppLog.logWarning(" can't load image [" + name + "], mapper ["
                        + this + "]");
            }
        } catch (Exception e) {
            AppLog.logErrorThrowable(e);
        }

        return image;
    }

    public static String normalizePath(String path, Class<?> resourceClass) {
        String normalized = (path == null) ? "" : path;
        // For example, a null path with BasicImage gives images/, "icons" gives icons/, and a null
        // path with another class stays empty.
        if (normalized.isEmpty() && (resourceClass == null || resourceClass == BasicImage.class)) {
            normalized = "images/";
        }
        // make sure a non-empty path ends with a slash
        if (!normalized.isEmpty() && (!normalized.endsWith("/"))) {
            normalized += "/";
        }
        return normalized;
    }
}
