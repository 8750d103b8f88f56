/*
 * Keeps the description of one cached ad image in a properties file in a given directory and loads
 * it lazily. The first call to getPayload, isEmpty or getImageFileName reads the file, and later
 * calls reuse the result. setPayload replaces the value in memory and rewrites the file. The
 * public methods synchronize on the instance, so the read flag and the payload change together.
 */
package obtator.feature.welcome;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.feature.welcome.ads.AdServices.AdImagePayload;

/**
 * The description of the ad whose image waits in the ad cache directory, kept in a properties
 * file there so the next start can show it without asking the service.
 */
public class AdCacheStore {

    private static final Logger LOG = LogManager.getLogger(AdCacheStore.class);

    static final String FILE_NAME = "ad.properties";

    private final File file;
    private AdImagePayload payload;
    /**
     * Set once loading has been tried, so a missing or unreadable file, which leaves payload null,
     * is not read again.
     */
    private boolean read;

    AdCacheStore(final String dir) {
        this.file = new File(dir, FILE_NAME);
    }

    public synchronized boolean isEmpty() {
        return getPayload() == null;
    }

    /**
     * The last segment of the image path, the name the image is cached under; null when empty.
     */
    public synchronized String getImageFileName() {
        final AdImagePayload current = getPayload();
        final String src = current == null ? null : current.getImagePath();
        // For images/a/banner.png this gives banner.png; a path without a slash is returned whole,
        // because lastIndexOf gives -1.
        return src == null ? null : src.substring(src.lastIndexOf("/") + 1);
    }

    public synchronized AdImagePayload getPayload() {
        if (!read) {
            read = true;
            payload = load();
        }
        return payload;
    }

    public synchronized void setPayload(final AdImagePayload newPayload) {
        // The value in memory is set before the write, so if the write fails the new payload is
        // still returned for as long as this instance lives.
        payload = newPayload;
        read = true;
        final Properties props = new Properties();
        // A null payload writes a properties file with no keys, which load then reads as empty
        // because imagePath is missing.
        if (newPayload != null) {
            put(props, "id", newPayload.getId());
            put(props, "expire", newPayload.getExpire() == null ? null : newPayload.getExpire().toString());
            put(props, "imagePath", newPayload.getImagePath());
            put(props, "target", newPayload.getTarget());
            put(props, "target_alt", newPayload.getTargetAlt());
        }
        final File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, null);
        } catch (IOException e) {
            LOG.warn("Cannot store ad cache entry {}: {}", file, e.toString());
        }
    }

    /**
     * Properties rejects null values, so absent fields are left out of the file.
     */
    private static void put(final Properties props, final String key, final String value) {
        if (value != null) {
            props.setProperty(key, value);
        }
    }

    private AdImagePayload load() {
        if (!file.isFile()) {
            return null;
        }
        final Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        } catch (IOException e) {
            LOG.warn("Cannot read ad cache entry {}: {}", file, e.toString());
            return null;
        }
        // imagePath is the only required key; the other keys may be absent and come back as null.
        if (props.getProperty("imagePath") == null) {
            return null;
        }
        final String expire = props.getProperty("expire");
        Long expireValue = null;
        try {
            // An expiry that is not a whole number is logged and treated as none, and the rest of
            // the entry is still used.
            expireValue = expire == null ? null : Long.valueOf(expire);
        } catch (NumberFormatException e) {
            LOG.info("Ignoring ad expiry {}", expire);
        }
        return new AdImagePayload().setId(props.getProperty("id")).setExpire(expireValue)
                .setImagePath(props.getProperty("imagePath")).setTarget(props.getProperty("target"))
                .setTargetAlt(props.getProperty("target_alt"));
    }
}
