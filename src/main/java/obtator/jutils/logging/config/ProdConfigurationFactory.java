/*
 * Builds the production Log4j configuration without reading any file. In server mode it creates a
 * configuration with both levels set to DEBUG, puts an output appender on the root logger and
 * hands the result to the server bridge. That configuration is returned unless state arguments are
 * set. In that case, and outside server mode, a plain INFO configuration with no appender added
 * here is returned instead.
 */
package obtator.jutils.logging.config;

import java.net.URI;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationFactory;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.LoggerConfig;

import obtator.iserver.ServerState;

public class ProdConfigurationFactory extends ConfigurationFactory {

    private static final String PROD_NAME = "Prod";

    public ProdConfigurationFactory() {
        // Set as soon as the factory is constructed, before any configuration it builds is
        // started.
        System.setProperty("log4j2.disable.jmx", "true");
    }


    @Override
    public Configuration getConfiguration(LoggerContext loggerContext, String name, URI configLocation) {
        Configuration config;

        String[] args = LoggingConfig.getStateArgs();
        boolean serverMode = ServerState.getBridge().isServerMode();

        if (serverMode) {
            config = LoggingConfig.createConfiguration(PROD_NAME, Level.DEBUG, Level.DEBUG);
            final LoggerConfig root = config.getRootLogger();

            final Appender appender = LoggingConfig.createOutputAppender(config);
            appender.start();
            config.addAppender(appender);

            root.addAppender(appender, Level.DEBUG, null);

            // The bridge receives the server configuration even when a different one is returned.
            ServerState.getBridge().setConfiguration(config);

            if (args == null) {
                return config;
            }
        }

        config = LoggingConfig.createConfiguration(PROD_NAME, Level.INFO, Level.INFO);

        return config;
    }


    @Override
    public Configuration getConfiguration(LoggerContext loggerContext, ConfigurationSource source) {
        return getConfiguration(loggerContext, source.toString(), null);
    }


    @Override
    protected String[] getSupportedTypes() {
        return new String[] {"*"};
    }

}
