/*
 * Builds the Log4j configuration for development runs. getConfiguration first tries to parse
 * log4j2-dev.xml through loadXmlConfiguration. It falls back to a programmatic configuration from
 * LoggingConfig only when that yields nothing and no state arguments are set. It then attaches one
 * more appender to the root logger: an output appender in server mode, otherwise a console
 * appender with a fixed pattern. Both getConfiguration overloads end in the same three-argument
 * method.
 */
package obtator.jutils.logging.config;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationFactory;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.xml.XmlConfiguration;
import org.apache.logging.log4j.status.StatusLogger;

import obtator.iserver.ServerState;

public class DevConfigurationFactory extends ConfigurationFactory {

    /**
     * Status logger, which reports through Log4j's internal status system and so works before any
     * configuration exists.
     */
    private static final Logger statusLogger = StatusLogger.getLogger();

    private static final String DEV_NAME = "Dev";
    /**
     * Resolved against the process working directory, not the classpath.
     */
    private static final String DEV_CONFIG_FILE = "log4j2-dev.xml";


    @Override
    public Configuration getConfiguration(LoggerContext loggerContext, String name, URI configLocation) {
        String[] args = LoggingConfig.getStateArgs();
        Configuration config = loadXmlConfiguration(loggerContext);
        // The fallback is used only when no state arguments are set and the XML file was missing
        // or failed to load.
        if (args == null && config == null) {
            config = LoggingConfig.createConfiguration(DEV_NAME, Level.DEBUG, Level.INFO);
        }

        final LoggerConfig root = config.getRootLogger();

        boolean serverMode = ServerState.getBridge().isServerMode();
        final Appender appender = serverMode ? LoggingConfig.createOutputAppender(config) :
                LoggingConfig.createConsoleAppender(config, (Filter) null,
                    "%date{yyyy-MM-dd HH:mm:ss.SSS} [${instanceid:}] %-5level [%t] - %msg%n%throwable");
        // Started before it is added and referenced, so the root logger never holds a stopped
        // appender.
        appender.start();
        config.addAppender(appender);

        // Level.ALL on the reference lets every event the root logger passes on reach this
        // appender, with no filter attached.
        root.addAppender(appender, Level.ALL, null);

        return config;
    }


    @Override
    public Configuration getConfiguration(LoggerContext loggerContext, ConfigurationSource source) {
        // The source's text becomes the name argument, which the three-argument method ignores
        // along with the location, so every source gives the same result.
        return getConfiguration(loggerContext, source.toString(), null);
    }


    @Override
    protected String[] getSupportedTypes() {
        return new String[] {"*"};
    }



    /**
     * Returns null when the file does not exist or reading it throws IOException, and reports
     * either case only to the status logger. initialize() runs here, so the XML is already turned
     * into loggers and appenders before getConfiguration adds to its root logger.
     */
    private static Configuration loadXmlConfiguration(LoggerContext loggerContext) {
        Configuration config = null;

        final Path configFile = Paths.get(DEV_CONFIG_FILE);
        final String path = configFile.toAbsolutePath().toString();
        if (Files.exists(configFile)) {
            try (InputStream in = Files.newInputStream(configFile)) {
                ConfigurationSource source = new ConfigurationSource(in);
                config = new XmlConfiguration(loggerContext, source);
                config.initialize();

                statusLogger.info("Log4j pre-initialized from: '{}'.", path);
            } catch (IOException e) {
                statusLogger.error("Error initializing Log4j from '{}'.", path);
                statusLogger.catching(e);
            }
        } else {
            statusLogger.warn("Log4j configuration file ('{}') not found.", path);
        }

        return config;
    }

}
