/*
 * Connects Java code with a JavaScript web app through JSObject calls. The page calls send with a
 * JS value, which the web app's stringify turns into a JSON string that is passed to a
 * MessageHandler, and it registers receiver objects through addListener, removeListener and
 * clearListeners. sendToWebApp goes the other way: on the JavaFX application thread it parses the
 * JSON string with the web app's parse and calls receive on the listeners.
 */
package obtator.gstat;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javafx.application.Platform;

import mivalia.DontObfuscateMethod;

import netscape.javascript.JSObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GstatWebAppJSBridge
{
    private static Logger LOG = LogManager.getLogger(GstatWebAppJSBridge.class);
    private static final String RECEIVE_METHOD = "receive";
    private static final String STRINGIFY_METHOD = "stringify";
    private static final String PARSE_METHOD = "parse";

    private final MessageHandler handler;
    private final JSObject webApp;
    /**
     * CopyOnWriteArraySet lets JavaScript add or remove listeners while sendToWebApp iterates over
     * a snapshot, and adding the same object twice keeps only one entry.
     */
    private final Set<JSObject> listeners;

    GstatWebAppJSBridge(MessageHandler handler, JSObject webApp)
    {
        super();
        this.handler = handler;
        this.webApp = webApp;
        this.listeners = new CopyOnWriteArraySet<>();
    }

    /*
     * JavaScript interface specific methods.
     */

    // Called from JavaScript.
    // Converts the argument to JSON in order to make it processable on the Java side.
    @DontObfuscateMethod
    public void send(JSObject jsArgument)
    {
        // Calls the page's stringify on the argument. A null result is kept as null so that it
        // reaches the null branch.
        Object result = webApp.call(STRINGIFY_METHOD, jsArgument);
        String content = result == null ? null : String.valueOf(result);
        // Outside embedded mode the content is never forwarded to the handler, and the error line
        // is logged whatever was received.
        if (GstatWebPanel.isEmbeddedMode()) {
            if (content == null) {
                LOG.error("GstatWebAppJSBridge: received NULL from WebApp");
                return;
            }
            else {
                LOG.info("GstatWebAppJSBridge: receivedFromWebApp: " + content);
                this.handler.onMessage(content);
            }
        }

        if (!GstatWebPanel.isEmbeddedMode()) {
            LOG.error("GstatWebAppJSBridge: received NULL from WebApp");
        }
    }

    public void sendToWebApp(String message)
    {
        LOG.info("GstatWebAppJSBridge: sendToWebApp: " + message);
        boolean flagD = GstatWebPanel.isEmbeddedMode();
        LOG.info("GstatWebAppJSBridge: Num listeners from WebApp: " + listeners.size());
        boolean flagE = flagD;
        for (JSObject listener : listeners) {
            // Each dispatch is queued with Platform.runLater because JSObject calls must run on
            // the JavaFX application thread.
            Platform.runLater(() -> {
                dispatchToListener(message, listener);
            });
            // Outside embedded mode the loop stops after the first listener, so at most one
            // listener receives the message.
            if (!flagE) {
                break;
            }
        }
    }

    @DontObfuscateMethod
    public void addListener(JSObject listener)
    {
        listeners.add(listener);
        LOG.info("GstatWebAppJSBridge: addListener: " + listener);
    }

    @DontObfuscateMethod
    public void removeListener(JSObject listener)
    {
        listeners.remove(listener);
        LOG.info("GstatWebAppJSBridge: removeLisetner: " + listener);
    }

    @DontObfuscateMethod
    public void clearListeners()
    {
        listeners.clear();
        LOG.info("GstatWebAppJSBridge: clear listenrs");
    }

    /**
     * Converts the JSON string back to a JS object with the page's parse before calling receive;
     * any exception is printed and swallowed, so one failing listener does not stop dispatch to
     * the others.
     */
    private void dispatchToListener(String message, JSObject listener)
    {
        try {
            Object jsonObj = webApp.call(PARSE_METHOD, message);
            LOG.info("\t listener.RECEIVE: " + jsonObj + "type: " + jsonObj.getClass().getName());
            listener.call(RECEIVE_METHOD, jsonObj);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
