/*
 * Shows HTML text inside a Swing panel by hosting a JavaFX WebView in a JFXPanel, and keeps the
 * panel hidden at zero size while it has nothing to show. updateContent passes the text to
 * StringUtils.runOnEdt and then to the JavaFX thread, where a fresh WebView loads it. When the
 * load succeeds, the load-state listener installs the $app and console script bridges and hands
 * the finished scene back to Swing for display. Status-change events whose text holds an http or
 * https address attach a shared click listener to the matching anchor. The static embeddedMode
 * flag is shared by every panel and selects which branches run.
 */
package obtator.gstat;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebView;

import javax.swing.JPanel;

import netscape.javascript.JSObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.EventTarget;

import obtator.jutils.StringUtils;

/**
 * Swing panel showing HTML messages in an embedded JavaFX web view.
 */
public class GstatWebPanel extends JPanel {

    private static final Logger LOGGER = LogManager.getLogger(GstatWebPanel.class);

    private static final String TAG_ANCHOR = "A";
    private static final String ATTR_HREF = "HREF";
    private static final String EVENT_CLICK = "click";
    private static final String PREFIX_JAVASCRIPT = "javascript:";
    private static final String PREFIX_HTTP = "http://";
    private static final String PREFIX_HTTPS = "https://";
    private static final String JSON_NAME = "JSON";
    private static final String WINDOW_NAME = "window";
    private static final String APP_NAME = "$app";
    private static final String CONSOLE_NAME = "console";

    /**
     * One listener instance serves every anchor in every panel, so any state it keeps is shared
     * across all of them.
     */
    private static final GstatLinkListener LINK_LISTENER = new GstatLinkListener();

    private final Dimension SMALL_SIZE = new Dimension(250, 110);
    private final Dimension LARGE_SIZE = new Dimension(600, 110);
    private final Dimension EMPTY_SIZE = new Dimension(0, 0);

    private final GstatHandler gstatHandler;

    /**
     * In embedded mode this is created at most once per panel and reused by later loads, so it
     * wraps the page's JSON object from the first successful load.
     */
    private GstatWebAppJSBridge appBridge;

    private ConsoleBridge consoleBridge;

    /**
     * Static with a default of true, so setEmbeddedMode changes the behaviour of every panel,
     * including loads already under way.
     */
    private static boolean embeddedMode = true;

    public GstatWebPanel() {
        super(new BorderLayout());
        gstatHandler = new GstatHandler();
        // The panel starts hidden with zero sizes so that layouts give it no room until content
        // has loaded.
        hidePanel();
        if (isStandalone()) {
            StringUtils.setHandlers(new StringUtils[5]);
        }
    }

    /**
     * Loads the given HTML content into the JavaFX panel.
     * The panel is shown once non-empty content has loaded.
     *
     * @param content HTML-based content for JavaFX
     */
    public void updateContent(String content) {
        boolean embedded = isEmbeddedMode();
        boolean traceEnabled = LOGGER.isTraceEnabled();
        if (embedded) {
            if (traceEnabled) {
                LOGGER.trace("Updating content: {}", content);
            }
            traceEnabled = false;
        }
        // In embedded mode this passes false, which keeps the JavaFX runtime alive after its last
        // window closes so later updates can still use Platform.runLater.
        Platform.setImplicitExit(traceEnabled);
        StringUtils.runOnEdt(() ->
            loadContent(content)
        );
    }

    private void setupJsBridge(WebEngine webEngine) {
        boolean embedded = isEmbeddedMode();
        Object winObj = webEngine;
        if (embedded) {
            if (winObj == null) {
                return;
            }
            // Fetches the page's global window object; the next line fetches the page's built-in
            // JSON object the same way.
            winObj = webEngine.executeScript(WINDOW_NAME);
        }
        Object jsonObj = webEngine.executeScript(JSON_NAME);

        // Both values must be JSObject proxies before any member can be set; otherwise the error
        // is logged and no bridge is installed.
        boolean valid = winObj instanceof JSObject;
        if (embedded) {
            if (!valid) {
                LOGGER.error("GstatMessagePanel: unexpected object came from JS");
                return;
            }
            valid = jsonObj instanceof JSObject;
        }
        if (valid) {
            // A later successful load reuses the existing appBridge and consoleBridge and only
            // attaches them to the new window, because each load builds a new WebView with its own
            // window object.
            if (embedded && appBridge != null) {
                LOGGER.info("GstatMessagePanel: bridge already created");
            } else {
                if (embedded) {
                    appBridge = new GstatWebAppJSBridge(gstatHandler, (JSObject) jsonObj);
                }
                consoleBridge = new ConsoleBridge();
                if (!embedded) {
                    LOGGER.info("GstatMessagePanel: bridge already created");
                }
            }
            ((JSObject) winObj).setMember(APP_NAME, appBridge);
            ((JSObject) winObj).setMember(CONSOLE_NAME, consoleBridge);
            LOGGER.info("GstatMessagePanel: setup web app is done");
            if (embedded) {
                return;
            }
        }
        LOGGER.error("GstatMessagePanel: unexpected object came from JS");
    }

    private void addLinkListener(Document document, String href) {
        boolean embedded = isEmbeddedMode();
        // Gathers every A element and attaches the listener only to the first one whose HREF text
        // equals href exactly, then stops looking.
        NodeList nodeList = document.getElementsByTagName(TAG_ANCHOR);
        int j = 0;
        while (j < nodeList.getLength()) {
            Node node = nodeList.item(j);
            Node namedItem = node.getAttributes().getNamedItem(ATTR_HREF);
            if (embedded) {
                // anchors without an HREF attribute are skipped
                if (namedItem != null && namedItem.getTextContent().equals(href)) {
                    ((EventTarget) node).addEventListener(EVENT_CLICK, LINK_LISTENER, false);
                    LOGGER.trace("GstatMessagePanel: setup link listener: {}", href);
                    return;
                }
                j++;
            }
            if (!embedded) {
                break;
            }
        }
    }

    private void showPanel() {
        // Shown size is 250 by 110 preferred and minimum and at most 600 wide, so min and max
        // together fix the height at 110.
        setMinimumSize(SMALL_SIZE);
        setMaximumSize(LARGE_SIZE);
        setPreferredSize(SMALL_SIZE);
        setVisible(true);
    }

    private void hidePanel() {
        // Zero minimum, maximum and preferred sizes let a parent layout that honours them give the
        // hidden panel no space.
        setVisible(false);
        setMinimumSize(EMPTY_SIZE);
        setMaximumSize(EMPTY_SIZE);
        setPreferredSize(EMPTY_SIZE);
    }

    private void loadContent(String content) {
        // Each update gets a new GstatPanel; showLoadedContent removes the previous one before
        // adding this one.
        final GstatPanel panel = new GstatPanel();
        // WebView and WebEngine must be created and used on the JavaFX application thread, hence
        // Platform.runLater.
        Platform.runLater(() ->
            loadWebView(content, panel)
        );
    }

    private void loadWebView(String str, JFXPanel jfxPanel) {
        WebView webView = new WebView();
        final WebEngine webEngine = webView.getEngine();
        Worker<Void> loadWorker = webEngine.getLoadWorker();
        final Scene scene = new Scene(webView);
        // Both handlers are registered before loadContent starts the load, so no state change or
        // status event is missed.
        loadWorker.stateProperty().addListener((observableValue, oldState, newState) ->
            handleLoadState(webEngine, str, jfxPanel, scene, loadWorker, observableValue, oldState, newState));
        webEngine.onStatusChangedProperty().setValue(event ->
            handleStatusChange(webEngine, event));

        webEngine.setJavaScriptEnabled(true);
        webEngine.loadContent(str);
    }

    private void handleStatusChange(WebEngine webEngine, WebEvent event) {
        boolean standalone = isStandalone();
        Document document = webEngine.getDocument();
        Object obj = document;
        if (!standalone) {
            if (obj == null) {
                return;
            }
            // In embedded mode the status text carried by the event is examined, and only after a
            // document exists to search.
            obj = event.getData();
        }
        String str = (String) obj;
        if (!standalone && str == null) {
            return;
        }
        boolean containsLink = str.contains(PREFIX_HTTP);
        if (!standalone) {
            if (containsLink) {
                addLinkListener(document, str);
                return;
            }
            containsLink = str.contains(PREFIX_HTTPS);
        }
        if (containsLink) {
            addLinkListener(document, str);
        }
    }

    private void handleLoadState(WebEngine webEngine, String str, JFXPanel jfxPanel,
        Scene scene, Worker loadWorker, ObservableValue<? extends Worker.State> observableValue, Worker.State oldState,
        Worker.State newState) {
        boolean standalone = isStandalone();
        // In embedded mode SUCCEEDED installs the bridges and shows the content, FAILED logs the
        // worker's exception, and other states such as RUNNING are ignored.
        boolean matched = Worker.State.SUCCEEDED.equals(newState);
        if (!standalone) {
            if (matched) {
                // This runs only after the load has succeeded and before the panel is shown, so
                // scripts that run while the page is loading see no $app or console bridge yet.
                setupJsBridge(webEngine);
                StringUtils.runOnEdt(() ->
                    showLoadedContent(str, jfxPanel, scene)
                );
                return;
            }
            matched = Worker.State.FAILED.equals(newState);
        }
        if (matched) {
            LOGGER.catching(loadWorker.getException());
        }
    }

    private void showLoadedContent(String str, JFXPanel jfxPanel, Scene scene) {
        boolean embedded = isEmbeddedMode();
        if (embedded) {
            // Drops the previous JFXPanel so only the newest content is displayed.
            removeAll();
            // When StringUtils.hasText rejects the text, the panel is hidden instead of showing an
            // empty page.
            if (StringUtils.hasText(str)) {
                add(jfxPanel);
                jfxPanel.setScene(scene);
                showPanel();
                if (!embedded) {
                    hidePanel();
                }
            } else {
                hidePanel();
            }
        } else {
            hidePanel();
        }
        // The child and size changes above need a new layout pass and repaint from the parent to
        // appear.
        revalidate();
        repaint();
    }

    static Logger getLogger() {
        return LOGGER;
    }

    public static void setEmbeddedMode(boolean embedded) {
        embeddedMode = embedded;
    }

    public static boolean isEmbeddedMode() {
        return embeddedMode;
    }

    public static boolean isStandalone() {
        return !isEmbeddedMode();
    }
}
