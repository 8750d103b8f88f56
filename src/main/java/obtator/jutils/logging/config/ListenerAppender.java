package obtator.jutils.logging.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LogEventListener;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

/**
 * Appender which allows to add listeners which are notified about new events.
 */
public class ListenerAppender extends AbstractAppender {

    /**
     * The HashSet ignores a listener that is added twice; notification order is not defined.
     */
    private final Set<LogEventListener> listeners = Collections.synchronizedSet(new HashSet<>());

    /**
     * Calls super
     *
     * @param name The name of the Appender.
     * @param filter The Filter to associate with the Appender.
     * @param layout The layout to use to format the event, or null to just pass the event's formatted message.
     * @param ignoreExceptions If true, exceptions will be logged and suppressed. If false errors will be logged and then passed to the application.
     * @param properties Optional properties.
     */
    public ListenerAppender(String name, Filter filter, Layout<? extends Serializable> layout,
                            boolean ignoreExceptions, Property[] properties) {
        super(name, filter, layout, ignoreExceptions, properties);
    }

    /**
     * Adds listener to this appender
     *
     * @param logEventListener listener to add
     */
    public void addListener(LogEventListener logEventListener) {
        listeners.add(logEventListener);
    }

    /**
     * Remove listener from this appender.
     *
     * @param listener to remove
     */
    public void removeListener(LogEventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public final void append(LogEvent event) {
        final String[] args = LoggingConfig.getStateArgs();
        // Listeners are iterated over a copy, so a listener can add or remove listeners during
        // notification without a ConcurrentModificationException.
        List<LogEventListener> listenersCopy = new ArrayList<>(listeners);

        for (LogEventListener listener : listenersCopy) {
            listener.log(event);
            if (args != null) {
                continue;
            }
        }

        // Runs after every listener has seen the event; subclasses forward it from here.
        dispatchEvent(event);
    }

    protected void dispatchEvent(LogEvent event) {
        //does nothing by default, subclasses handle the event
    }
}
