/*
 * Periodically fetches bulletin content from the GSTAT service and hands it to a GstatWebPanel.
 * start checks whether querying is allowed and schedules fetchBulletins on a single named thread,
 * once right away and then at a fixed delay; stop shuts that scheduler down. Each fetch builds a
 * JSON body with GstatQueryBuilder from the version fixed at construction, UI settings and the
 * peer and user last set, POSTs it to the GSTAT URL from MiscUrls, and passes the response text,
 * or an empty string on failure, to the panel. Most branches depend on GstatWebPanel's
 * embedded-mode and standalone flags.
 */
package obtator.gstat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jclient.ClientConfig;
import obtator.autoupdate.InstallerType;
import obtator.jfix.FixConfig;
import obtator.ji18n.I18n;
import obtator.jtscomponents.plaf.PlafSupport;
import obtator.jutils.HttpRequest;
import obtator.jutils.NamedThread;
import obtator.jutils.StringUtils;
import obtator.trader.common.url.MiscUrls;

public class GstatMessageManager
{
    private static final Logger LOG = LogManager.getLogger(GstatMessageManager.class);

    private static final String BULLETINS_PATH = "/bulletins";
    private static final String THREAD_NAME = "GstatMessageMgr";

    /**
     * 180 seconds, counted from the end of one fetch to the start of the next because
     * scheduleWithFixedDelay is used.
     */
    private static final int REFRESH_INTERVAL_SECONDS = 3 * 60;

    private final String fullVersion;

    private final GstatWebPanel msgPanel;
    /**
     * Guards start and stop against repeated calls in the modes where the guard is applied.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Set while a MiscUrls request issued by fetchBulletins is outstanding and cleared by the
     * clearMiscUrlsPending callback.
     */
    private final AtomicBoolean miscUrlsPending = new AtomicBoolean(false);
    private ScheduledExecutorService scheduler;
    /**
     * Volatile because the setters run on caller threads while fetchBulletins reads these values
     * on the scheduler thread.
     */
    private volatile String peer;
    private volatile String user;
    private volatile boolean paper;

    public GstatMessageManager(GstatWebPanel msgPanel)
    {
        super();

        Objects.requireNonNull(msgPanel, "msgPanel is null");

        // a configured version takes precedence over the default one
        String version = ClientConfig.getFullVersion();
        // In embedded mode the ClientConfig version is used, with FixConfig's as the fallback when
        // it is empty; in any other mode FixConfig's version always wins.
        if (GstatWebPanel.isEmbeddedMode()) {
            if (!StringUtils.isNotEmpty(version)) {
                version = FixConfig.getFullVersion();
            }
        }

        if (!GstatWebPanel.isEmbeddedMode()) {
            version = FixConfig.getFullVersion();
        }
        this.fullVersion = version;

        this.msgPanel = msgPanel;

        // Without a login target, the GstatWebPanel embedded-mode flag is set to the inverse of flagD.
        if (StringUtils.getLoginTarget() == null) {
            GstatWebPanel.setEmbeddedMode(!GstatWebPanel.isEmbeddedMode());
        }
    }

    public GstatWebPanel getMsgPanel()
    {
        return msgPanel;
    }

    public void setPeer(String peer)
    {
        this.peer = peer;
    }

    public void setUser(String user, boolean paper)
    {
        this.user = user;
        this.paper = paper;
    }

    public void start()
    {
        // Nothing is scheduled when isQueryAllowed refuses, and running stays unchanged.
        if (!isQueryAllowed()) {
            return;
        }

        if (GstatWebPanel.isEmbeddedMode()) {
            // Only the first caller switches running to true; later calls return until stop resets
            // it.
            if (!running.compareAndSet(false, true)) {
                return;
            }
        }


        LOG.info("Starting GstatMessageMgr...");
        scheduler = Executors.newScheduledThreadPool(1, GstatMessageManager::newThread);
        // An initial delay of 0 runs the first fetch right away on the scheduler thread.
        scheduler.scheduleWithFixedDelay(this::runScheduledFetch, 0, REFRESH_INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * With flagE set, the running guard is skipped and shutdownNow runs directly on the current
     * scheduler field, if start created one.
     */
    public void stop()
    {
        if (!GstatWebPanel.isStandalone()) {
            if (!running.compareAndSet(true, false)) {
                return;
            }
        }

        if (scheduler == null) {
            return;
        }

        if (!GstatWebPanel.isStandalone()) {
            LOG.info("Stopping GstatMessageMgr...");
        }

        // shutdownNow cancels the pending run and attempts to interrupt a fetch in progress.
        scheduler.shutdownNow();
    }

    public void fetchBulletins()
    {
        // While MiscUrls are missing in embedded mode, the first fetch sends a resend request and
        // returns without touching the panel; while that request is pending, later fetches fall
        // through and use whatever URL MiscUrls reports.
        if (GstatWebPanel.isEmbeddedMode()) {
            if (!MiscUrls.isMiscUrlsLoaded()) {
                // only one resend request may be pending at a time
                if (miscUrlsPending.compareAndSet(false, true)) {
                    LOG.warn("Misc URLs have not been received. Resending request...");
                    MiscUrls.requestMiscUrls(this::clearMiscUrlsPending);
                    return;
                }
            }
        }


        String gstatUrl = MiscUrls.getGstatUrl();
        String content = "";
        // Without a URL no request is sent and the panel receives the empty string.
        if (!StringUtils.isNotEmpty(gstatUrl)) {
            LOG.warn("Could not connect to GSTAT (GSTAT URL is not available).");
        }
        else {
            GstatQueryBuilder queryBuilder = GstatQueryBuilder.create()
                    .withProductVersion(fullVersion)
                    .withLocale(I18n.getCurrentLocale())
                    .withTimeZone(TimeZone.getDefault())
                    .withDarkTheme(PlafSupport.isDarkTheme())
                    .withFontSize(UIManager.getFont("Panel.font").getSize());

            // Peer, user and private label are only sent in embedded mode and only when non-empty.
            if (GstatWebPanel.isEmbeddedMode()) {
                if (StringUtils.isNotEmpty(peer)) {
                    queryBuilder = queryBuilder.withPeer(peer);
                }
            }

            if (GstatWebPanel.isEmbeddedMode()) {
                if (StringUtils.isNotEmpty(user)) {
                    queryBuilder = queryBuilder.withUser(user, paper);
                }
            }


            // The private label also requires a white-labeled install4j installer.
            if (InstallerType.getInstance().isInstall4jWhiteLabeled()) {
                String privateLabel = ClientConfig.getPrivateLabel();
                if (GstatWebPanel.isEmbeddedMode()) {
                    if (StringUtils.isNotEmpty(privateLabel)) {
                        queryBuilder = queryBuilder.withPrivateLabel(privateLabel);
                    }
                }
            }

            String postData = queryBuilder.build();
            String requestUrl = gstatUrl + BULLETINS_PATH;
            HttpRequest request = new HttpRequest(requestUrl);

            HttpURLConnection connection = null;
            // maskUser replaces the user value in the logged body so the user name does not reach
            // the log.
            LOG.info("Sending a request to GSTAT [url={},data='{}']...", requestUrl, GstatQueryBuilder.maskUser(postData));
            try {
                connection = request.openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestMethod("POST");
                StringBuilder sb = new StringBuilder();

                try (OutputStream os = connection.getOutputStream()) {
                    os.write(postData.getBytes(StandardCharsets.UTF_8));
                }

                // Lines are joined without separators, so line breaks in the response are dropped.
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(
                                connection.getInputStream(), StandardCharsets.UTF_8))) {
                    String responseLine = null;
                    while ((responseLine = br.readLine()) != null) {
                        sb = sb.append(responseLine);
                    }
                }

                // content is only assigned after the whole body is read, so an IOException at any
                // step leaves it empty.
                content = sb.toString();
                if (LOG.isTraceEnabled()) {
                    LOG.trace("Received response [errorCode={},contentLen={},content={}].", connection.getResponseCode(), connection.getContentLength(), content);
                }
                else {
                    LOG.info("Received response [errorCode={},contentLen={}].", connection.getResponseCode(), connection.getContentLength());
                }
            }
            catch (IOException e) {
                LOG.error("Error sending request: {}", e.getMessage());
            }
            finally {
                // Taken together, the two checks disconnect a non-null connection in either mode.
                if (GstatWebPanel.isEmbeddedMode()) {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                if (!GstatWebPanel.isEmbeddedMode() && connection != null) {
                    connection.disconnect();
                }
            }
        }

        // Reached on every path past the MiscUrls resend, including failures, so the panel always
        // gets an update.
        msgPanel.updateContent(content);
    }

    private boolean isQueryAllowed()
    {
        String fullVersion = this.fullVersion;
        boolean miscUrlsLoaded = MiscUrls.isMiscUrlsLoaded();
        String gstatUrl = MiscUrls.getGstatUrl();
        boolean devVersion = StringUtils.isDevVersion(fullVersion);
        // Standalone mode allows queries only for dev versions; other modes refuse them for a dev
        // version or, once MiscUrls are loaded, when StringUtils.isDevVersion accepts the GSTAT
        // URL.
        if (GstatWebPanel.isStandalone()) {
            return devVersion;
        }
        boolean allowed = true;
        if (devVersion || (miscUrlsLoaded && StringUtils.isDevVersion(gstatUrl))) {
            LOG.warn("Querying GSTAT is not supported [gstatUrl={},fullVersion={}].", gstatUrl, fullVersion);
            allowed = false;
        }
        return allowed;
    }

    /**
     * Passed to requestMiscUrls so that a later fetch may resend the request again.
     */
    private void clearMiscUrlsPending()
    {
        miscUrlsPending.set(false);
    }

    private void runScheduledFetch()
    {
        fetchBulletins();
    }

    private static Thread newThread(Runnable runnable)
    {
        return new NamedThread(runnable, THREAD_NAME);
    }

}
