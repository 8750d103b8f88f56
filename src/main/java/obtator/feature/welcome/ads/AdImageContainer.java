/*
 * Shows one ad image inside a transparent panel on the splash screen. The constructor replaces the
 * shared AdManager and then starts an asynchronous fetch. On the UI executor, the image is wrapped
 * in a ScaledImageLabel and added to the center. If there is no image or the fetch fails, the
 * handler's plain splash is shown instead. After an image is shown, the container reports the
 * impression and asks for the next ad to be cached. Mouse events go to an AdMouseListener built
 * with this panel, and onImageClicked reports a click and opens the ad's link.
 */
package obtator.feature.welcome.ads;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.MouseAdapter;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.feature.welcome.SplashScreen;
import obtator.feature.welcome.ads.AdServices.AdImagePayload;
import obtator.jclient.ClientFlags;
import obtator.jutils.StringUtils;
import obtator.trader.common.DesktopBrowser;

public class AdImageContainer extends JPanel {
	
	/**
	 * Returned by both preferred-size getters, whatever the scale or ad size.
	 */
	private static final int DEFAULT_SIZE = 20;
	private static final int BORDER_WIDTH = 2;
	private static final Logger logger = LogManager.getLogger(AdImageContainer.class);
	
	/**
	 * Ad size sent as the request parameter; the area on screen comes from displaySize instead.
	 */
	private AdImageSize size;
	private AdImageSize displaySize;
	/**
	 * Static, so all containers share one manager; each constructor call replaces it, and
	 * getAdManager returns the one made most recently.
	 */
	private static AdManager adManager;
	private String adSource;
	private SplashScreen welcomeHandler;
	private MouseAdapter mouseHandler;
	private JLabel imageLabel;
	/**
	 * Display area times scale, truncated to int: with LARGE and scale 1.5 this is 450 by 375.
	 */
	private final Dimension scaledSize;
    private final float scale;
	
    public AdImageSize getDisplaySize() {
        return displaySize;
    }
    
    public Dimension getScaledSize() {
        return scaledSize;
    }
    
    public int getPreferredWidth() {
        return DEFAULT_SIZE;
    }
    
    public int getPreferredHeight() {
        return DEFAULT_SIZE;
    }
	
	public static AdManager getAdManager() {
        return AdImageContainer.adManager;
    }
	
	public AdImageContainer(final SplashScreen welcomeHandler, final AdImageSize size, final String adSource, final float scale) {
        super(new BorderLayout());
        this.welcomeHandler = welcomeHandler;
        this.adSource = adSource;
        this.size = size;
        this.displaySize = AdImageSize.LARGE;
        this.scale = scale;
        this.scaledSize = new Dimension((int)(this.displaySize.width() * scale), (int)(this.displaySize.height() * scale));
        // Must be assigned before buildUi, which reads the static field to start the fetch.
        adManager = new AdManager();
        this.buildUi();
        // The same adapter instance is registered for both motion and button events.
        this.addMouseMotionListener(this.mouseHandler = new AdMouseListener(this));
        this.addMouseListener(this.mouseHandler);
    }
	
    protected void onImageClicked() {
        logger.info("AdImageContainer: ad image is clicked");
        // The 2-pixel highlight border is added only when an image label exists and the client
        // flag is off.
        if (this.imageLabel != null && !ClientFlags.isEnabled()) {
            this.imageLabel.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, UIManager.getColor("ModernButtonfocus.highlight")));
        }
        // The click is reported before the link opens; with no payload the report is only logged
        // and no link is opened.
        AdImageContainer.adManager.notifyImageClicked();
        final AdImagePayload payload = AdImageContainer.adManager.getCurrentPayload();
        if (payload != null) {
            // links with the internal tws:// scheme are opened through the alternate link
            final String link = payload.getLink().startsWith("tws://") ? payload.getAlternateLink() : payload.getLink();
            logger.info("AdImageContainer: open image url " + link);
            DesktopBrowser.openUrlDefault(link);
        }
    }
    
    private void buildUi() {
        logger.info("AdImageContainer: start build ads UI");
        this.setOpaque(false);
        // fetchImage does its network work in the background. applyBackground then runs on the UI
        // executor because it changes the component tree, and onImageLoaded follows it. An
        // exception at any stage skips straight to handleLoadError.
        AdImageContainer.adManager.fetchImage(this.adSource, this.size).thenApplyAsync(this::applyBackground, StringUtils.UI_EXECUTOR).thenAccept(this::onImageLoaded).exceptionally(this::handleLoadError);
    }
   
    /**
     * Returns null because exceptionally needs a value of the future's type; the fallback is the
     * same plain splash used for a missing ad.
     */
    private Void handleLoadError(final Throwable exc) {
        logger.catching(exc);
        if (this.welcomeHandler != null) {
            this.welcomeHandler.showSplash();
        }
        return null;
    }
    
    private void onImageLoaded(final Image result) {
        if (result == null) {
            return;
        }
        logger.info("AdImageContainer: ad image is shown");
        // Runs only after a real image: marks loading, sends the shown event for the current
        // payload, and prefetches the next ad into the disk cache.
        AdImageContainer.adManager.setLoading(true);
        AdImageContainer.adManager.notifyImageShown();
        AdImageContainer.adManager.requestImageToCache(this.adSource, this.size);
    }
    
    /**
     * A null image is passed on as null, so onImageLoaded then does nothing.
     */
    private Image applyBackground(final Image result) {
        if (result == null) {
            logger.info("AdImageContainer: display regular background image without ads");
            if (this.welcomeHandler != null) {
                this.welcomeHandler.showSplash();
            }
            return null;
        }
        this.imageLabel = new ScaledImageLabel(this, new ImageIcon(result), result);
        this.add(this.imageLabel, "Center");
        this.revalidate();
        return result;
    }
    
    /**
     * The ad sizes the service offers: the area on the splash (in unscaled pixels) and the size
     * parameter of the request. The image itself comes at four times that size.
     */
    public enum AdImageSize {
        LARGE(300, 250, "large");

        private final int width;
        private final int height;
        private final String parameter;

        AdImageSize(final int width, final int height, final String parameter) {
            this.width = width;
            this.height = height;
            this.parameter = parameter;
        }

        public int width() {
            return width;
        }

        public int height() {
            return height;
        }

        public String parameter() {
            return parameter;
        }
    }

    /**
     * Package-level accessor so ScaledImageLabel can read the scale while painting.
     */
    static float getScale(final AdImageContainer container) {
        return container.scale;
    }
}
