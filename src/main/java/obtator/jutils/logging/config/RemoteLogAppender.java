/*
 * Forwards log events to a connection-bound ServiceLogger: ListenerAppender first notifies its
 * listeners, then dispatchEvent sends the event's formatted message through a lazily created
 * service.
 */
package obtator.jutils.logging.config;

import java.io.Serializable;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.Property;

import obtator.jconnection.Connection;
import obtator.jconnection.ConnectionRegistry;
import obtator.jconnection.service.ServiceLogger;

/**
 * Appender which forwards logs to remote host over Connection
 */
public class RemoteLogAppender extends ListenerAppender {

    /**
     * The service logger name; log4j's appender name is passed separately to the superclass.
     */
    private final String name;
    private ServiceLogger service;

    public RemoteLogAppender(String name, String appenderName, Filter filter, Layout<? extends Serializable> layout,
                             boolean ignoreExceptions) {
        super(appenderName, filter, layout, ignoreExceptions, Property.EMPTY_ARRAY);
        this.name = name;
    }

    @Override
    protected void dispatchEvent(LogEvent event) {
        // Sends the message's formatted text rather than the output of the layout.
        getService().logOutgoing(event.getMessage().getFormattedMessage());
    }

    /**
     * Synchronized so that concurrent events create only one ServiceLogger, built from the
     * connection current at first use and its log directory.
     */
    private synchronized ServiceLogger getService() {
        Connection c = ConnectionRegistry.getCurrent();
        final String[] args = LoggingConfig.getStateArgs();

        if (args == null) {
            if (service == null) {
                service = new ServiceLogger(c, name, c.getLogDirectory());
            }
        }
        return service;
    }
}
