/*
 * Talks to the ad service and the local ad cache for the splash screen. Each HTTP call runs on the
 * background executor. Failures inside the HTTP exchange complete the future with an AdResponse
 * rather than an exception, so callers branch on the status code. fetchImage prefers an image
 * already in the cache directory; otherwise it asks for the next ad, parses its JSON payload and
 * loads the picture from the service host. requestImageToCache does the same lookup only to store
 * the file and payload for a later start. currentPayload is set by both load paths and must exist
 * before shown or clicked events can be sent, since they carry its id.
 */
package obtator.feature.welcome.ads;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jutils.json.JsonBinder;
import jutils.json.JsonException;
import obtator.feature.welcome.AdCacheStore;
import obtator.feature.welcome.WelcomeDialogs;
import obtator.feature.welcome.ads.AdImageContainer.AdImageSize;
import obtator.feature.welcome.ads.AdServices.AdImagePayload;
import obtator.feature.welcome.ads.AdServices.AdRequestType;
import obtator.jutils.AppLog;
import obtator.jutils.HttpRequest;
import obtator.jutils.StringUtils;

public class AdManager {
	
    private static final String acceptHeader = "Accept";
    private static final String jsonMimeType = "application/json";
    private static final String usernameHeader = "X-USERNAME";
    
    private static final Logger logger = LogManager.getLogger(AdManager.class);
   
    /**
     * Payload of the ad in view; set from the cache store or from the last next-ad response, and
     * null until one of them succeeds.
     */
    private AdImagePayload currentPayload;
    private boolean loading;
    
   
    
    public boolean isLoading()
    {
        return loading;
    }
    
    public AdImagePayload getCurrentPayload()
    {
        return currentPayload;
    }
    
    public void setLoading(final boolean loading)
    {
        this.loading = loading;
    }
   
    public void notifyImageShown() 
    {
        // Without a payload there is no ad id to report, so the event is dropped.
        if (currentPayload == null) {
            logger.error("AdManager: you should have requested image first");
            return ;
        }
        final AdRequest request = (new AdRequest()).withAdId(currentPayload.getId());
        this.sendRequest(AdRequestType.IMAGE_SHOWN, request);
    }
    
    public void notifyImageClicked() 
    {
        if (currentPayload == null) {
            logger.error("AdManager: you should have requested image first");
            return;
        }
        final AdRequest request = (new AdRequest()).withAdId(currentPayload.getId());
        this.sendRequest(AdRequestType.IMAGE_CLICKED, request);
    }
    
    
    /**
     * A prefetch whose result is a file written to disk and a payload saved in the cache store,
     * not an image; currentPayload is left unchanged.
     */
    public CompletableFuture<Void> requestImageToCache(final String from, final AdImageSize size) {
        logger.info("AdsManager: request image to put in cache");
        final AdRequest request = new AdRequest();
        request.withSource(from).withSize(size.parameter());
        final AdRequestType type = AdRequestType.NEXT_AD;
        return this.sendRequest(type, request).thenAccept(response -> this.cacheImage(type, response)).whenComplete(AppLog::reportError);
    }
    
    public CompletableFuture<Image> fetchImage(final String from, final AdImageSize size) {
        // A cache hit returns an already completed future and also sets currentPayload from the
        // store. A miss, or a file ImageIO cannot decode, falls through to a next-ad request.
        Image image = this.loadCachedImage();
        if (image == null) {
            final AdRequest request = new AdRequest();
            request.withSource(from).withSize(size.parameter());
            final AdRequestType type = AdRequestType.NEXT_AD;
            return this.sendRequest(type, request).thenApply(response -> this.fetchNextImage(type, response)).whenComplete(AppLog::reportError);
        }
        return CompletableFuture.completedFuture(image);
    }
    
    private Image loadCachedImage() {
        Image img = null;
        final AdCacheStore adsCacheStore = WelcomeDialogs.getAdCacheStore();
        // The disk is checked only when the store has an entry and a file name.
        if (!adsCacheStore.isEmpty() && StringUtils.isNotEmpty(adsCacheStore.getImageFileName())) {
            final File file = new File(WelcomeDialogs.getAdCacheDir() + adsCacheStore.getImageFileName());
            if (file.exists()) {
                // Set before reading, so the payload stays even when ImageIO fails and the method
                // returns null.
                currentPayload = adsCacheStore.getPayload();
                try {
                    img = ImageIO.read(file);
                }
                catch (final Exception exc) {
                    logger.catching((Throwable)exc);
                }
            }
        }
        return img;
    }
    
    private CompletableFuture<AdResponse> sendRequest(final AdRequestType type, final AdRequest request) {
        final CompletableFuture<AdResponse> future = new CompletableFuture<AdResponse>();
        // The future is completed inside performRequest, not by runAsync, so the returned future
        // carries the AdResponse.
        CompletableFuture.runAsync(() -> {
            performRequest(request, type, future);
            return;
       }, StringUtils.BACKGROUND_EXECUTOR);
        return future;
    }
    
    private AdImagePayload parsePayload(final String json) {
        AdImagePayload imagePayload = null;
        try {
            // Empty bodies come from 404, other non-200 and failed requests; they are treated as
            // no ad rather than passed to the parser.
            if (StringUtils.isEmpty(json)) {
                logger.info("AdManager: empty json response");
                return null;
            }
            imagePayload = JsonBinder.fromJson(json, AdImagePayload.class);
        }
        catch (final JsonException ex) {
            logger.catching((Throwable)ex);
        }
        logger.info("AdsManager: parsed json object: \n" + imagePayload);
        return imagePayload;
    }
    
    private String buildCachePath(final AdImagePayload payload) {
        final String src = payload.getImagePath();
        // Only the last path segment is kept: "/ads/img/banner.png" becomes "banner.png". The
        // directory string is joined without a separator, so it must already end with one.
        final String fileName = src.substring(src.lastIndexOf("/") + 1);
        return WelcomeDialogs.getAdCacheDir() + fileName;
    }
    
    private static void performRequest(final AdRequest request, final AdRequestType type, final CompletableFuture future) {
        final String url = request.buildUrl(type);
        logger.info("AdManager: " + type + " request " + url);
        final HttpRequest httpRequest = new HttpRequest(url);
        try {
            final HttpURLConnection conn = httpRequest.openConnection();
            conn.setRequestMethod(type.requestMethod());
            // The username header is sent only when the request carries a username.
            if (request.getUsername() != null) {
                conn.setRequestProperty(AdManager.usernameHeader, request.getUsername());
                logger.info("AdManager: sending request with header X-USERNAME");
            }
            conn.setRequestProperty(AdManager.acceptHeader, AdManager.jsonMimeType);
            conn.connect();
            final int responseCode = conn.getResponseCode();
            AdResponse response = null;
            // The body is read only on 200, and its lines are joined with no separator, so
            // newlines in the JSON are dropped.
            switch (responseCode) {
                case 200: {
                    logger.info("AdManager: " + type + " request is ok");
                    String data = null;
                    try (final BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                        data = reader.lines().collect(Collectors.joining());
                    }
                    logger.info("AdManager: " + type + " receive raw response " + data);
                    response = new AdResponse(data, responseCode);
                    future.complete(response);
                    break;
                }
                // 404 means there is no ad to show and yields an empty body.
                case 404: {
                    logger.info("AdManager: " + type + " ad is not available");
                    response = new AdResponse("", responseCode);
                    future.complete(response);
                    break;
                }
                default: {
                    // The error stream is only checked to decide whether to log; its content is
                    // never read.
                    final InputStream stream = conn.getErrorStream();
                    if (stream != null) {
                        logger.error("AdManager: " + type + " service " + responseCode);
                    }
                    response = new AdResponse("", responseCode);
                    future.complete(response);
                    break;
                }
            }
        }
        catch (final Exception exc) {
            // Any exception in the exchange is reported as a 404 with an empty body, the same as
            // no ad.
            logger.catching((Throwable)exc);
            final AdResponse response = new AdResponse("", 404);
            future.complete(response);
        }
    }
    
    private Image fetchNextImage(final AdRequestType type, final AdResponse response) {
        // Any status other than 200 gives a null image, which makes the container show the plain
        // splash.
        if (response == null || response.getStatusCode() != 200) {
            logger.error("AdsManager: get next image failed with status " + response.getStatusCode());
            return null;
        }
        // Overwrites currentPayload even with null, so a failed parse also clears the previous ad.
        this.currentPayload = this.parsePayload(response.getBody());
        if (this.currentPayload == null) {
            return null;
        }
        final String cachePath = this.buildCachePath(this.currentPayload);
        Image img = null;
        File cacheFile = new File(cachePath);
        // An already cached file with the same name is reused instead of downloading again.
        if (cacheFile.exists()) {
            try {
                img = ImageIO.read(cacheFile);
            }
            catch (final Exception exc) {
                logger.catching((Throwable)exc);
            }
            return img;
        }
        final String src = type.getHost() + this.currentPayload.getImagePath();
        try {
            final URL url = new URL(src);
            // The image is decoded from the URL, and then the URL is opened a second time to copy
            // its bytes to disk. The copy happens only if the cache directory exists. If the copy
            // fails, the already decoded image is still returned.
            img = ImageIO.read(url);
            cacheFile = new File(WelcomeDialogs.getAdCacheDir());
            if (cacheFile.exists()) {
                try (final InputStream in = url.openStream()) {
                    Files.copy(in, Paths.get(cachePath));
                }
            }
        }
        catch (final Exception exc) {
            logger.catching((Throwable)exc);
        }
        return img;
    }
    
    private void cacheImage(final AdRequestType type, final AdResponse response) {
        if (response.getStatusCode() != 200) {
            logger.error("AdsManager: request image to put in cache failed " + response.getStatusCode());
            return;
        }
        final AdImagePayload payload = this.parsePayload(response.getBody());
        if (payload == null) {
            return;
        }
        final String cachePath = this.buildCachePath(payload);
        logger.info("AdsManager: try to save image  in" + cachePath);
        final File cacheFile = new File(cachePath);
        final AdCacheStore adsCacheStore = WelcomeDialogs.getAdCacheStore();
        // The store gets the new payload before the download, even when the copy then fails or the
        // directory is missing.
        adsCacheStore.setPayload(payload);
        if (!cacheFile.exists()) {
            final String src = type.getHost() + payload.getImagePath();
            try {
                final URL url = new URL(src);
                final File cacheDir = new File(WelcomeDialogs.getAdCacheDir());
                if (cacheDir.exists()) {
                    // Files.copy fails if the target exists; the exists check above keeps that
                    // from happening for this path.
                    try (final InputStream in = url.openStream()) {
                        Files.copy(in, Paths.get(cachePath));
                    }
                    logger.info("AdsManager: saved ads image " + cachePath);
                }
            }
            catch (final Exception exc) {
                logger.catching((Throwable)exc);
            }
        }
    }
}
