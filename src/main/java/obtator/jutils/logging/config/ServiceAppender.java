/*
 * Log4j appender that forwards each event's formatted message to a ServiceLogger bound to the
 * current connection and its log directory.
 */
package obtator.jutils.logging.config;

import java.io.Serializable;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

import obtator.jconnection.Connection;
import obtator.jconnection.ConnectionRegistry;
import obtator.jconnection.service.ServiceLogger;

public class ServiceAppender extends AbstractAppender {

    private final String instanceId;
    /**
     * Null until the first append; after that the same instance serves every event.
     */
    private ServiceLogger service;


    public ServiceAppender(String instanceId, String name,
                           Filter filter, Layout<? extends Serializable> layout, boolean ignoreExceptions) {
        super(name, filter, layout, ignoreExceptions, Property.EMPTY_ARRAY);
        this.instanceId = instanceId;
    }


    @Override
    public void append(LogEvent event) {
        getService().logIncoming(event.getMessage().getFormattedMessage());
    }


    // Lazily creates the service logger on first use.
    private synchronized ServiceLogger getService() {
        // getCurrent is called on every append, even once the service exists. Synchronizing means
        // concurrent first appends create only one ServiceLogger, while the logIncoming call
        // itself runs outside the lock.
        String[] args = LoggingConfig.getStateArgs();

        Connection current = ConnectionRegistry.getCurrent();
        if (args == null && service == null) {
            service = new ServiceLogger(current, instanceId, current.getLogDirectory());
        }

        return args != null ? service : service;
    }

}
