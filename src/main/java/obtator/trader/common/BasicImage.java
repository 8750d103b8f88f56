/*
 * Loads one named image from an ImageSource and hands out plain, dimmed, disabled, large, sized
 * and tinted Image and Icon forms of it. Results that do not depend on a size are built lazily and
 * kept in instance fields, while size-specific results go into the cache from getCache() under
 * keys from buildKey. All pixel work goes through renderImage or applyDimming. Both redraw the
 * source into an ABGR buffer, can take alpha from a grayscale mask named name + "_alpha", pull
 * colours toward luma by a darkness factor, and can blend in a tint. A width of -1 marks an
 * unsized image that keeps its source dimensions. EMPTY_IMAGE and EMPTY_ICON mark an absent name
 * or image internally, and most public getters turn them into null.
 */
package obtator.trader.common;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import trader.common.AbstractIconProvider;
import trader.common.IJtsImage;
import trader.common.IconSource;
import trader.common.CachedIcon;

import obtator.jutils.ColorUtils;

/**
 * Image wrapper that loads images from an ImageSource and builds scaled,
 * dimmed, tinted and cached variants of them.
 */
@SuppressWarnings("serial")
public class BasicImage extends AbstractIconProvider implements IconSource {

    /**
     * For an unsized image, ANIMATED makes createIcon return the source's own ImageIcon when there
     * is one, rather than redrawing a single frame into a still buffer.
     */
    public enum ImageType {
        DEFAULT, ANIMATED
    }

    /**
     * Shared by every constructor that takes no explicit source.
     */
    public static final ImageSource DEFAULT_SOURCE = new CachingImageSource(false);
    
    /**
     * One tracker shared by all instances. Every image is awaited before its dimensions are read
     * or it is drawn, because an AWT Image can report -1 until it has loaded.
     */
    private static final ImageTracker tracker = new ImageTracker();
    
    public static final float FULL_SCALE = 1f;
    /**
     * Used as a darkness factor: each channel keeps a quarter of its distance from the pixel's
     * luma. For example, red 200 with luma 100 becomes 100 + 0.25 * 100 = 125.
     */
    public static final float DIMMED_SCALE = .25f;
    public static final String IMAGE_DIR = "images/";
    
    /**
     * Multiplies requested sizes in getSizedImage, getIcon(int), getAlternateIcon and
     * getDisabledIcon(int). With 1.5, a request for 16 px becomes 24.
     */
    private double scale = 1.0d;
    
    private final String name;
    private final String alternateName;
    private final String disabledName;
    protected final ImageSource source;
    private final ImageSource fallbackSource;
    
    private Image image = null;
    private ImageIcon icon = null;
    private ImageIcon dimmedIcon = null;
    private ImageIcon disabledIcon = null;
    /**
     * -1 means unsized. Sized images are always redrawn to exactly width by height in scaleImage.
     */
    private final int width, height;
    /**
     * Memoized alpha mask. It stays null, and is looked up again on the next call, when no mask is
     * found.
     */
    private Image alphaImage;
    private IconSource parent;
    private Image largeImage;
    
    private final ImageType type;

    public static final Image EMPTY_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
    public static final ImageIcon EMPTY_ICON = new ImageIcon(new byte[] {});
    
    private double getScale() {
        return scale;
    }
    
    public String getName() {
        return name;
    }
    
    public int getWidth() {
        return width;
    }
    
    public int getHeight() {
        return height;
    }
    
    public void setParent(IconSource parent) {
        this.parent = parent;
    }

    @Override
    public void setScale(double scale) {
        this.scale = scale;
    }

    public BasicImage(String name, ImageType type) {
        this(name, null, null, DEFAULT_SOURCE, -1, -1, type);
    }

    public BasicImage(String name) {
        this(name, -1);
    }
    
    public BasicImage(String name, int size) {
        this(name, (String) null, size);
    }
    
    public BasicImage(String name, int width, int height) {
        this(name, (String) null, width, height);
    }
    
    public BasicImage(String name, ImageSource source, int width, int height) {
        this(name, null, null, source, width, height);
    }
    
    public BasicImage(String name, ImageSource source, int size) {
        this(name, null, null, source, size, size);
    }
    
    public BasicImage(String name, ImageSource source) {
        this(name, source, -1);
    }
    
    public BasicImage(String name, String alternateName, int width, int height) {
        this(name, alternateName, null, DEFAULT_SOURCE, width, height);
    }
    
    public BasicImage(String name, String alternateName, int size) {
        this(name, alternateName, DEFAULT_SOURCE, size, size);
    }
    
    public BasicImage(String name, String alternateName, ImageSource source, int width, int height) {
        this(name, alternateName, null, source, width, height);
    }
    
    public BasicImage(String name, String alternateName, String disabledName, int width, int height) {
        this(name, alternateName, disabledName, DEFAULT_SOURCE, width, height);
    }
    
    public BasicImage(String name, String rolloverName, String disabledName, ImageSource source, int width, int height) {
        this(name, rolloverName, disabledName, source, width, height, ImageType.DEFAULT);
    }
    
    /**
     * The source must be non-null because getFallback is called on it. A null type falls back to
     * DEFAULT.
     */
    public BasicImage(String name, String alternateName, String disabledName, ImageSource source, int width, int height, ImageType type) {
        this.name = name;
        this.alternateName = alternateName;
        this.disabledName = disabledName;
        this.source = source;

        // alpha masks come from the fallback source when one exists
        this.fallbackSource = source.getFallback() == null ? source : source.getFallback();

        this.width = width;
        this.height = height;
        this.type = type == null ? ImageType.DEFAULT : type;
    }
    
    @Override
    public Image getImage() {
        // The image, small, hover and pressed variants all share the one lazily loaded base image.
        return getBaseImage();
    }

    @Override
    public Image getSmallImage() {
        return getBaseImage();
    }

    @Override
    public Image getHoverImage() {
        return getBaseImage();
    }

    @Override
    public Image getPressedImage() {
        return getBaseImage();
    }

    @Override
    public Icon getIcon() {
        return getDefaultIcon();
    }

    @Override
    public Icon getLargeIcon() {
        // 36 px before the scale factor is applied inside getIcon(int).
        return getIcon(36);
    }

    @Override
    public Icon getRolloverIcon() {
        return getPlainIcon();
    }

    @Override
    public IconSource derive() {
        // Returns this same instance, so any change to it, such as setScale, is seen through the
        // derived source too.
        return this;
    }

    @Override
    public Image getDisabledImage(int size) {
        // The darkness only takes effect for sized images. Unsized ones go through getSizedImage,
        // which ignores darkness.
        return getScaledImage(size, DIMMED_SCALE);
    }

    public BasicImage resized(int size) {
    	// Keeps the names, source and type but uses a new square size. Lazily built fields start
    	// empty in the new instance.
    	return new BasicImage(name, alternateName, disabledName, source, size, size, type);
    }

	@Override
    public Image getBaseImage() {
        // A null result from the source leaves the field null, so the load is retried on every
        // call. EMPTY_IMAGE is kept and reported as null.
        if (image == null) {
            image = loadImage(name); // this populates the cached field
        }
        
        return image == EMPTY_IMAGE ? null : image;
    }
    
    @Override
    public Image getSizedImage(int size) {
        if (size < 0) return getBaseImage();

        // Truncates, so size 15 at scale 1.5 gives 22.
        int scaled = (int) (size * getScale());

        String cacheName = buildKey(name, IJtsImage.IconType.IMAGE, scaled);
        CachedIcon cached = (CachedIcon) getCache().get(cacheName);
        Image img;
        if (cached == null) {
            img = loadScaledImage(name, scaled);
            // Misses are not cached, so a missing image is looked up again on the next call.
            if (img != null && img != EMPTY_IMAGE) {
                getCache().put(cacheName, new CachedIcon(img));
            }
        } else {
            img = cached.getImage();
        }
        return img == EMPTY_IMAGE ? null : img;
    }
    
    @Override
    public Icon getIcon(int size) {
        if (size < 0) return getDefaultIcon();
        size = (int) (size * getScale()); // pull scaled version from cache
        // The dimmed form is used only when there is no alternate name and the source cannot dim
        // by itself. Unlike getDefaultIcon, this choice does not depend on width.
        IJtsImage.IconType type = (alternateName == null && !source.hasNativeDimming())
                ? IJtsImage.IconType.DIMMED : IJtsImage.IconType.NORMAL;
        return loadIcon(name, type, size);
    }
    
    @Override
    public Icon getDefaultIcon() {
        if (dimmedIcon == null) {
            // An icon is dimmed only when the image is sized, has no alternate name and its source
            // lacks native dimming. The result, even EMPTY_ICON, is kept, so a failed load is not
            // retried.
            if (alternateName == null && width != -1 && !source.hasNativeDimming()) {
                dimmedIcon = createIcon(name, DIMMED_SCALE);
            } else {
                dimmedIcon = createIcon(name, FULL_SCALE);
            }
        }
        return dimmedIcon == EMPTY_ICON ? null : dimmedIcon;
    }
    
    public Icon getTypedIcon(IJtsImage.IconType type, int size) {
        // The size is used as given, without the scale factor. Zero or a negative size gives the
        // default icon.
        return size > 0 ? loadIcon(name, type, size) : getDefaultIcon();
    }

    private Icon loadIcon(String name, IJtsImage.IconType type, int size) {
        String cacheName = buildKey(name, type, size);
        CachedIcon cached = (CachedIcon) getCache().get(cacheName);

        // The entry stores whatever createScaledIcon returns, including EMPTY_ICON for a missing
        // image, so that lookup is not repeated.
        if (cached == null) {
            ImageIcon icon = createScaledIcon(name, type == IJtsImage.IconType.DIMMED ? DIMMED_SCALE : FULL_SCALE, size);
            getCache().put(cacheName, new CachedIcon(icon));
            return icon;
        }

        return cached.getIcon();
    }

    /**
     * Sized images are redrawn to width by height with the darkness. Unsized animated ones prefer
     * the source's icon. All other unsized images are redrawn at their natural size.
     */
    private ImageIcon createIcon(String name, float scaleFactor) {
        Image img = name != null ? source.getImage(name) : null;

        if (img == null) {
            return EMPTY_ICON; // make sure to handle this elsewhere...
        }
        
        if (width != -1) {
            return new ImageIcon(scaleImage(img, scaleFactor));
        } else if (type == ImageType.ANIMATED) {
        	ImageIcon gif = source.getIcon(name);
            return gif != null ? gif : new ImageIcon(createDimmedImage(img, scaleFactor));
        } else {
            return new ImageIcon(createDimmedImage(img, scaleFactor));
        }
    }
    
    private ImageIcon createScaledIcon(String name, float scaleFactor, int size) {
        Image img = name != null ? source.getImage(name) : null;

        if (img == null) {
            return EMPTY_ICON; // make sure to handle this elsewhere...
        }
        
        // Alpha and darkening are applied at natural size first, then the result is scaled.
        img = createDimmedImage(img, scaleFactor);
        
        int realWidth = img.getWidth(null);
        
        // Skips the rescale when the width already matches.
        if (realWidth == size) {
            return new ImageIcon(img);
        }
        
        int realHeight = img.getHeight(null);
        int scaledHeight = size;
        
        // The width is pinned to size and the height follows the aspect ratio. For example, 32x16
        // at size 24 gives 16 / (32 / 24) = 12.
        if (realWidth != realHeight) {
            // Never change the width!
            scaledHeight = (int) Math.round(realHeight / ((double) realWidth / (double) size));
        }
        
        return new ImageIcon(img.getScaledInstance(size, scaledHeight, Image.SCALE_SMOOTH));
    }

    @Override
    public Icon getPlainIcon() {
        if (icon == null) {
            // Otherwise the alternate name is loaded. If that name is null, createIcon yields
            // EMPTY_ICON, so an unsized image or a natively dimming source without an alternate
            // name has no plain icon.
            if (alternateName == null && width != -1 && !source.hasNativeDimming()) {
                icon = createIcon(name, FULL_SCALE);
            } else {
                icon = createIcon(alternateName, FULL_SCALE);
            }
        }
        return icon == EMPTY_ICON ? null : icon;
    }
    
    @Override
    public Icon getAlternateIcon(int sz) {
    	int scaled = (int) (sz * getScale());
        // The alternate name falls back to the main name, and the scaled size is only used for
        // non-negative sz.
        return sz < 0 ? getPlainIcon() : loadIcon(
                alternateName == null ? name : alternateName, IJtsImage.IconType.NORMAL, scaled);
    }
    
    @Override
    public Icon getDisabledIcon() {
        if (disabledIcon == null) {
            // Reuses the plain icon under the same conditions that make getDefaultIcon dim. If the
            // plain icon is null, the field stays null and is rebuilt on the next call.
            if (disabledName == null && width != -1 && !source.hasNativeDimming()) {
                disabledIcon = (ImageIcon) getPlainIcon();
            } else {
                disabledIcon = createIcon(disabledName, FULL_SCALE);
            }
        }
        return disabledIcon == EMPTY_ICON ? null : disabledIcon;
    }
    
    @Override
    public Icon getDisabledIcon(int sz) {
    	if (sz < 0) return getDisabledIcon();
    	int scaled = (int) (sz * getScale());
        // getAlternateIcon applies the scale itself
        return disabledName == null ? getAlternateIcon(sz) : loadIcon(
                disabledName, IJtsImage.IconType.NORMAL, scaled);
    }

    private Image loadImage(String imageName) {
        return loadScaledImage(imageName, -1);
    }

    private Image loadScaledImage(String imageName, int size) {
        // A null name yields the EMPTY_IMAGE sentinel, while a source miss yields plain null.
        Image img = imageName != null ? source.getImage(imageName) : EMPTY_IMAGE;
        if (img == EMPTY_IMAGE) return img;
        if (img == null) return null;

        // Unsized: size -1 returns the source image untouched. Any other size first redraws the
        // image at natural size with its mask, then scales it to size.
        if (width == -1) {
            return size == -1 ? img : scaleImage(size, createDimmedImage(img, FULL_SCALE));
        } else {
            // Sized images always come out at width by height, whatever size was asked for. Only
            // the cache key varies with size.
            return scaleImage(img, FULL_SCALE);
        }
    }

    /**
     * Returns an icon for this image, reproportioned to the width of this object,
     * and with the specified overlay color applied. An image without a size keeps the size of its
     * default icon.
     */
    public Icon getColoredIcon(Color color) {
        // An unsized image is tinted at the dimensions of its default icon.
        if (width == -1) {
            Icon icon = getDefaultIcon();
            return getColoredIcon(color, icon.getIconWidth(), icon.getIconHeight());
        }
        return getColoredIcon(color, width);
    }
    
    public Icon getColoredIcon(Color color, int size) {
        // Uses the stored height with the given width.
        return getColoredIcon(color, size, height);
    }
    
    public Icon getColoredIcon(Color color, int width, int height) {
        return getColoredIcon(color, width, height, false, 1.0f);
    }
    
    public Icon getColoredIcon(Color color, int width, int height, boolean clearAlpha, float darkness) {
        // Starts from the default icon's image, which may already be dimmed. It is then redrawn to
        // the requested box with the mask, darkness and tint.
        Image img = ((ImageIcon) getDefaultIcon()).getImage();
        return new ImageIcon(renderImage(img, width, height, clearAlpha, darkness, color));
    }
    
    @Override
    public Image getLargeImage() {
        // Only a non-null result is kept.
        if (largeImage == null) {
            largeImage = createLargeImage();
        }
        
        return largeImage;
    }

    @Override
    public Image createLargeImage() {
        return getImageOfSize(36);
    }
    
    @Override
    public IconSource getParent() {
        return parent;
    }
    
    @Override
    public Image getImageOfSize(int size) {
        return getScaledImage(size, FULL_SCALE);
    }
    
    @Override
    public Image getScaledImage(int size, float darkness) {
        // Unsized images take the cached sizing path instead, so the darkness argument has no
        // effect for them.
        if (width == -1) return getSizedImage(size);
        // A null name draws the 1x1 EMPTY_IMAGE, while a source miss returns null.
        final Image rawImage = name != null ? source.getImage(name) : EMPTY_IMAGE;
        if (rawImage == null) return null;
        tracker.awaitImage(rawImage);
        int rawWidth = rawImage.getWidth(null);
        int rawHeight = rawImage.getHeight(null);
        int realHeight = size;
        // The width stays at size and the height follows the aspect ratio. For example, 48x32 at
        // size 24 gives 32 / (48 / 24) = 16.
        if (rawWidth != rawHeight) {
            // Never change the width!!
            realHeight = (int) Math.round(rawHeight / ((double) rawWidth / (double) size));
        }
        return resampleImage(rawImage, size, realHeight, true, darkness);
    }
    
    public Image fitImage(Image raw) {
        // Stretches any image to this object's width by height, thresholding alpha to fully on or
        // off.
        return resampleImage(raw, width, height, true, FULL_SCALE);
    }
    
    private Image scaleImage(Image raw, float darkness) {
        return resampleImage(raw, width, height, false, darkness);
    }
    
    private Image resampleImage(Image source, int newWidth, int newHeight, final boolean clearAlpha, final float darkness) {
        return renderImage(source, newWidth, newHeight, clearAlpha, darkness, null);
    }

    /**
     * Always applies the alpha mask, loaded as required. The source's own alpha is replaced by 255
     * minus the mask's gray, so black mask areas become opaque and white areas become transparent.
     */
    public Image renderImage(final Image source, int newWidth, int newHeight, final boolean clearAlpha, final float darkness, final Color tintColor) {
        RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        
        rh.put(RenderingHints.KEY_ALPHA_INTERPOLATION,
                RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        
        rh.put(RenderingHints.KEY_COLOR_RENDERING,
                RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        
        rh.put(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        
        rh.put(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        
        rh.put(RenderingHints.KEY_STROKE_CONTROL,
                RenderingHints.VALUE_STROKE_PURE);
        
        rh.put(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // Loaded before drawing so that the mask is drawn at the same size as the source.
        final Image alpha = getAlphaImage();
        
        tracker.awaitImage(source);
        
        // For TYPE_4BYTE_ABGR, getPixel returns bands in R, G, B, A order, which is why index 3 is
        // treated as alpha.
        final BufferedImage useThisImage = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_4BYTE_ABGR);
        final BufferedImage alphaImage = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_BYTE_GRAY); 
        final Graphics2D g = useThisImage.createGraphics();
        final Graphics2D ga = alphaImage.createGraphics();
        
        g.setRenderingHints(rh);
        ga.setRenderingHints(rh);
        g.drawImage(source, 0, 0, newWidth, newHeight, null);
        ga.drawImage(alpha, 0, 0, newWidth, newHeight, null);
        g.dispose();
        ga.dispose();

        WritableRaster raster = useThisImage.getRaster();
        WritableRaster rast = alphaImage.getRaster();
        // The arrays are reused by getPixel to avoid an allocation for each pixel. The gray raster
        // has one band, so only alphas[0] is filled.
        int[] pixels = new int[4];
        int[] alphas = new int[4];
        
        for (int x = 0;x < newWidth;x++) {
            for (int y = 0;y < newHeight;y++) {
                pixels = raster.getPixel(x, y, pixels);
                alphas = rast.getPixel(x, y, alphas); // we only need one
                pixels[3] = 255 - alphas[0];

                if (clearAlpha) {
                    // A gray mask value of 40 gives alpha 215, which becomes 255. A value of 60
                    // gives 195, which becomes 0.
                    pixels[3] = pixels[3] > 200 ? 255 : 0;
                }
                
                if (darkness != FULL_SCALE) {
                    final double lum = ColorUtils.luma(pixels);
                    // Interpolates each channel between luma and its own value: darkness 0 gives
                    // pure gray and 1 leaves the channel unchanged.
                    pixels[0] = (int) (lum + darkness * (pixels[0] - lum));
                    pixels[1] = (int) (lum + darkness * (pixels[1] - lum));
                    pixels[2] = (int) (lum + darkness * (pixels[2] - lum));
                }
                
                if (tintColor != null) {
                    final Color origColor = new Color(pixels[0], pixels[1], pixels[2]);
                    final Color newColor = ColorUtils.blendByBrightness(origColor, tintColor);
                    pixels[0] = newColor.getRed();
                    pixels[1] = newColor.getGreen();
                    pixels[2] = newColor.getBlue();
                }
                
                raster.setPixel(x, y, pixels);
            }
        }
        
        return useThisImage;
    }
    
    private Image createDimmedImage(Image image, float darkness) {
        return applyDimming(image, darkness, false, null);
    }

    /**
     * Keeps the source's natural size. Unlike renderImage, the mask is optional, loaded with
     * required set to false.
     */
    private Image applyDimming(Image source, float darkness, boolean clearAlpha, Color tintColor) {
        RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        
        rh.put(RenderingHints.KEY_ALPHA_INTERPOLATION,
                RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        
        rh.put(RenderingHints.KEY_COLOR_RENDERING,
                RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        
        rh.put(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        
        rh.put(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        
        rh.put(RenderingHints.KEY_STROKE_CONTROL,
                RenderingHints.VALUE_STROKE_PURE);
        
        rh.put(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        
        tracker.awaitImage(source);
        
        final int width = source.getWidth(null);
        final int height = source.getHeight(null);
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g = result.createGraphics();
        g.setRenderingHints(rh);
        g.drawImage(source, 0, 0, width, height, null);
        g.dispose();

        WritableRaster raster = result.getRaster();
        // Loaded with required set to false.
        Image alpha = loadAlpha(false);
        int[] pixels = new int[4];
        int[] alphas = new int[4];

        if (alpha != null) {  // only use alpha if we HAVE to
            BufferedImage alphaMap = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
            Graphics2D ga = alphaMap.createGraphics();
            ga.setRenderingHints(rh);
            ga.drawImage(alpha, 0, 0, width, height, null);
            ga.dispose();
            WritableRaster rast = alphaMap.getRaster();

            for (int x = 0;x < width;x++) {
                for (int y = 0;y < height;y++) {
                    pixels = raster.getPixel(x, y, pixels);
                    alphas = rast.getPixel(x, y, alphas); // we only need one
                    pixels[3] = 255 - alphas[0];

                    if (clearAlpha) {
                        pixels[3] = pixels[3] > 200 ? 255 : 0;
                    }

                    if (darkness != FULL_SCALE) {
                        final double lum = ColorUtils.luma(pixels);
                        pixels[0] = (int) (lum + darkness * (pixels[0] - lum));
                        pixels[1] = (int) (lum + darkness * (pixels[1] - lum));
                        pixels[2] = (int) (lum + darkness * (pixels[2] - lum));
                    }

                    if (tintColor != null) {
                        final Color origColor = new Color(pixels[0], pixels[1], pixels[2]);
                        final Color newColor = ColorUtils.blendByBrightness(origColor, tintColor);
                        pixels[0] = newColor.getRed();
                        pixels[1] = newColor.getGreen();
                        pixels[2] = newColor.getBlue();
                    }

                    raster.setPixel(x, y, pixels);
                }
            }
        } else {
            // With no mask, the drawn image keeps its own alpha channel, so only thresholding,
            // darkening and tinting are applied.
            for (int x = 0;x < width;x++) {
                for (int y = 0;y < height;y++) {
                    pixels = raster.getPixel(x, y, pixels);

                    if (clearAlpha) {
                        pixels[3] = pixels[3] > 200 ? 255 : 0;
                    }

                    if (darkness != FULL_SCALE) {
                        final double lum = ColorUtils.luma(pixels);
                        pixels[0] = (int) (lum + darkness * (pixels[0] - lum));
                        pixels[1] = (int) (lum + darkness * (pixels[1] - lum));
                        pixels[2] = (int) (lum + darkness * (pixels[2] - lum));
                    }

                    if (tintColor != null) {
                        final Color origColor = new Color(pixels[0], pixels[1], pixels[2]);
                        final Color newColor = ColorUtils.blendByBrightness(origColor, tintColor);
                        pixels[0] = newColor.getRed();
                        pixels[1] = newColor.getGreen();
                        pixels[2] = newColor.getBlue();
                    }

                    raster.setPixel(x, y, pixels);
                }
            }
        }

        return result;
    }
    
    @Override
    public Image getAlphaImage() {
        return loadAlpha(true);
    }
    
    private Image loadAlpha(boolean required) {
        // Looks up the mask in the fallback source. Only a non-null result is memoized. The
        // required flag is passed through to getImageChecked.
        return alphaImage = alphaImage == null ? fallbackSource.getImageChecked(getAlphaName(), required) : alphaImage;
    }
    
    protected String getAlphaName() {
        // Subclasses can override this to point at a different mask name.
        return name + "_alpha";
    }
    
    /**
     * Only the dimmed icon, plain icon and large image are flushed. Their fields keep the
     * references, and the base image, disabled icon and cache entries are left as they are.
     */
    public void flushImages() {
        if (dimmedIcon != null) dimmedIcon.getImage().flush();
        if (icon != null) icon.getImage().flush();
        if (largeImage != null) largeImage.flush();
    }

    static ImageTracker getTracker() {
        return tracker;
    }
}
