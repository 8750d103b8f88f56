/*
 * Fetches an optional private splash image into the user directory and chooses the image the
 * splash screen shows. downloadSplash gets a URL from the jnlp.splashUrl system property or from a
 * static override. If neither is set, it deletes the cached file; otherwise it downloads on a
 * background thread. getSplashImage later reads that cached file and falls back to a bundled image
 * chosen by client flags, configuration and installer type. Both paths use the cached file only
 * when ConnectivityChecker.isBridgeAbsent() is true.
 */
package obtator.feature.welcome;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import jclient.ClientConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.autoupdate.InstallerType;
import obtator.ibgconnect.ConnectivityChecker;
import obtator.jclient.ClientFlags;
import obtator.jsetting.IniFile;
import obtator.jutils.ArchiveTask;
import obtator.jutils.FileUtils;
import obtator.jutils.NamedThread;
import obtator.jutils.StringUtils;
import obtator.trader.common.images.AltSplashImage;
import obtator.trader.common.images.AltWhiteLabelSplashImage;
import obtator.trader.common.images.DefaultSplashImage;
import obtator.trader.common.images.FlaggedSplashImage;
import obtator.trader.common.images.LynxSplashImage;
import obtator.trader.common.images.WhiteLabelSplashImage;

public class SplashImageLoader {

    private static final Logger logger = LogManager.getLogger(SplashImageLoader.class);

    private static final String SPLASH_URL_PROPERTY = "jnlp.splashUrl";

    private static final String SPLASH_FILE_NAME = "splash_screen_image";

    /**
     * Both dimensions must exceed this, so a cached image needs at least 100 by 100 pixels; an
     * image 99 pixels wide falls back to the bundled image.
     */
    private static final int MIN_SIZE = 99;

    /**
     * Consulted only when the system property is blank, so it must be set before downloadSplash
     * runs to have any effect.
     */
    private static String splashUrlOverride;

    public static void setSplashUrlOverride(String _splashUrlOverride) {
        splashUrlOverride = _splashUrlOverride;
    }

    /**
     * Returns at once; the download runs on its own named thread, so callers cannot tell from here
     * whether it succeeded.
     */
    public static void downloadSplash() {
        if (ConnectivityChecker.isBridgeAbsent()) {
            final String splashUrl = SplashImageLoader.getSplashUrl();

            // With no URL configured, the previously cached image is removed so getSplashImage no
            // longer finds a private splash.
            if (StringUtils.isBlank(splashUrl)) {
                deleteSplashFile();
            }

            if (!StringUtils.isBlank(splashUrl)) {
                new NamedThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadSplashFile(splashUrl);
                    }
                }, SplashImageLoader.class.getSimpleName() + "-Download").start();
            }
        }
    }

    /**
     * isImmediate affects only the bundled fallback; the cached private image wins whenever it
     * decodes and is larger than MIN_SIZE in both dimensions.
     */
    public static Image getSplashImage(boolean isImmediate) {
        Image img = null;

        // Flagged clients never use the cached private image, even if one is on disk.
        if (!ClientFlags.isEnabled() && ConnectivityChecker.isBridgeAbsent()) {
            String splashFilePath = getSplashFilePath();
            File f = new File(splashFilePath);

            if (f.exists()) {
                try {
                    BufferedImage bimg = ImageIO.read(f);
                    // min height and width of custom splash image is MIN_SIZE
                    if (bimg != null && bimg.getHeight() > MIN_SIZE && bimg.getWidth() > MIN_SIZE) {
                        img = bimg;
                    }
                } catch (Exception e) {
                    // A file that cannot be read is logged, and img stays null so the bundled
                    // image is used instead.
                    logger.error("Cannot read Private Splash Image: " + e.getMessage());
                }
            }
        }

        if (img == null) {
            img = getDefaultSplashImage(isImmediate);
        }
        return img;
    }

    /**
     * Precedence is flagged client, then Lynx configuration, then the alt-splash setting, then the
     * standard image; outside the first two, an install4j white-labeled installer selects the
     * white-label variant.
     */
    private static Image getDefaultSplashImage(boolean isImmediate) {
        if (ClientFlags.isEnabled()) {
            return FlaggedSplashImage.getImage();
        } else if (ClientConfig.isLynx()) {
            return LynxSplashImage.getImage();
        } else if (IniFile.isAltSplashEnabled()) {
            // With alt splash enabled, an immediate request still gets the standard or white-label
            // image; the alt variants appear only when isImmediate is false.
            if (isImmediate) {
                if (InstallerType.getInstance().isInstall4jWhiteLabeled()) {
                    return WhiteLabelSplashImage.getImage();
                } else {
                    return DefaultSplashImage.getImage();
                }
            } else {
                if (InstallerType.getInstance().isInstall4jWhiteLabeled()) {
                    return AltWhiteLabelSplashImage.getImage();
                } else {
                    return AltSplashImage.getImage();
                }
            }
        } else {
            if (InstallerType.getInstance().isInstall4jWhiteLabeled()) {
                return WhiteLabelSplashImage.getImage();
            } else {
                return DefaultSplashImage.getImage();
            }
        }
    }

    private static String getSplashUrl() {
        String splashUrl = getSplashUrlProperty();

        // Once private splash is enabled with splashUrl, ignore splashUrl override.
        if (StringUtils.isBlank(splashUrl)) {
            splashUrl = splashUrlOverride;
        }

        return splashUrl;
    }

    private static String getSplashUrlProperty() {
        return System.getProperty(SPLASH_URL_PROPERTY);
    }

    private static String getSplashFilePath() {
        return WelcomeDialogs.getUserDirectory() + SPLASH_FILE_NAME;
    }

    private static boolean deleteSplashFile() {
        File file = new File(getSplashFilePath());
        if (file.isFile()) {
            logger.info("Removing " + SPLASH_FILE_NAME + " file from user's directory");
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * Runs synchronously on the calling thread and returns false on any failure; an existing
     * cached file is left in place when the update fails.
     */
    private static boolean downloadSplashFile(String url) {
        boolean downloaded = false;

        try {
            String localFilePath = getSplashFilePath();
            ArchiveTask task = new SplashDownloadListener(localFilePath);

            FileUtils.download(url, localFilePath, task);

            String msg = null;

            // On success the result is whatever task.isUpdated() reports; on failure it stays
            // false, and the log text depends only on whether a file is already on disk.
            if (task.isSucceeded()) {
                downloaded = task.isUpdated();
            } else if (new File(localFilePath).isFile()) {
                msg = String.format("Unable to update %s, using existing file", localFilePath);
            } else {
                msg = String.format("%s is missing, unable to update", localFilePath);
            }

            if (msg != null) {
                logger.info("Private Splash: " + msg);
            }
        } catch (Exception e) {
            // Any exception from the download is logged and yields false rather than escaping to
            // the download thread.
            logger.catching(e);
        }

        return downloaded;
    }

    /**
     * Unlike downloadSplash, this downloads on the caller's thread and skips the bridge check.
     */
    static boolean refreshSplash(String url) {
        return downloadSplashFile(url);
    }

    /**
     * Shared with SplashDownloadListener so that its messages go to this class's logger.
     */
    static Logger getLogger() {
        return logger;
    }

}
