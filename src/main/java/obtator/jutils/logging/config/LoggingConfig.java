/*
 * Sets up the log4j2 logger context and, at runtime, adds, replaces and removes appenders on the
 * context's current configuration. init installs a debug or production configuration factory and
 * caches the context it obtains. Most add methods follow one sequence: look up the current
 * configuration, remove any appender already registered under the same name, start the new
 * appender, register it, and often attach it to the root logger at ALL (debug) or INFO level. The
 * static stateArgs array is shared with the appenders in this package, which read it on each
 * event.
 */
package obtator.jutils.logging.config;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Objects;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.TimeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.action.Action;
import org.apache.logging.log4j.core.appender.rolling.action.DeleteAction;
import org.apache.logging.log4j.core.appender.rolling.action.IfAccumulatedFileCount;
import org.apache.logging.log4j.core.appender.rolling.action.IfFileName;
import org.apache.logging.log4j.core.appender.rolling.action.PathCondition;
import org.apache.logging.log4j.core.appender.rolling.action.PathSortByModificationTime;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationFactory;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.apache.logging.log4j.core.config.plugins.util.PluginManager;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.core.util.ShutdownCallbackRegistry;
import org.apache.logging.log4j.spi.LoggerContextFactory;

import obtator.jsetting.AppSettings;
import obtator.jutils.IDiagnostics;
import obtator.jutils.StringUtils;
import obtator.jutils.logging.LogFileType;

/**
 * Provides methods to initialized and configure logging environment: {@link LoggerContext}, {@link Configuration} and {@link Appender}s.
 */
public class LoggingConfig {

    /**
     * Each line holds a millisecond timestamp, the value of the instanceid lookup, the level
     * padded to five characters, the thread name, the message and any throwable.
     */
    static final String INFO_PATTERN = "%date{yyyy-MM-dd HH:mm:ss.SSS} [${instanceid:}] %-5level [%t] - %msg%n%throwable";
    /**
     * Matches INFO_PATTERN except that %.-2000msg keeps only the first 2000 characters of the
     * message, so a 5000-character message is written as its first 2000.
     */
    static final String TRUNCATED_PATTERN = "%date{yyyy-MM-dd HH:mm:ss.SSS} [${instanceid:}] %-5level [%t] - %.-2000msg%n%throwable";

    /**
     * Inserted before the file extension to form the rolling pattern: /logs/app.log rolls to
     * /logs/app.%d{yyyyMMdd}.log, so each archived file carries an eight-digit day stamp.
     */
    private static final String DATE_SUFFIX = ".%d{yyyyMMdd}";
    /**
     * Used as the rollover strategy's maximum index and as the threshold of the delete condition
     * that limits archived files.
     */
    private static final int MAX_FILE_COUNT = 6;

    /**
     * Holds the context from the last init so that a repeat call can re-initialize it first.
     */
    private static LoggerContext loggerContext;
    // when set, several methods take their alternative paths
    private static String[] stateArgs;

    static {
        //disable log4j internal debug output
        System.setProperty("log4j2.debug", "false");
        // log4j reads this property to choose its shutdown callback registry class, so it only
        // takes effect if set before the log4j context factory is created.
        System.setProperty("log4j.shutdownCallbackRegistry", TwsShutdownCallbackRegistry.class.getName());
        //enable shutdown hook in log4j so that it will shutdown properly
        System.setProperty("log4j.shutdownHookEnabled", "true");
        setStateArgs(null);
    }

    private LoggingConfig() {
        // Utility class
    }

    /**
     * Initialises logging environment with {@link Configuration} from the debug or production configuration factory.
     */
    public static synchronized void init() {
        //register package of the custom plugins such as the instance id lookup
        PluginManager.addPackage(InstanceIdLookup.class.getPackage().getName());

        // Only on a repeat call; the first call has no cached context yet.
        if (loggerContext != null) {
            loggerContext.initialize();
        }

        // Debug mode is on when the system property debug is "true" or when the application
        // settings report debug.
        ConfigurationFactory factory = isDebugEnabled() ?
                new DevConfigurationFactory() :
                new ProdConfigurationFactory();

        ConfigurationFactory.setConfigurationFactory(factory);
        // The cast relies on the log4j core implementation providing the context.
        loggerContext = (LoggerContext) LoggerContext.getContext(false);
    }

    /**
     * Creates file appender which will be started immediately and added to logger configuration.
     *
     * @param file log file
     */
    public static synchronized void addFileLogAppender(final File file) {
        // A null file is silently ignored.
        if (file != null) {
            Appender appender = createFileAppender(file, FileAppender.class.getSimpleName());
            // The level passed here filters what reaches the appender from the root logger, so
            // DEBUG and TRACE events are written only in debug mode.
            getCurrentConfiguration().getRootLogger().addAppender(appender, isDebugEnabled() ? Level.ALL : Level.INFO, null);
        }
    }

    /**
     * Builds, starts and registers a FileAppender under the given name but does not attach it to
     * any logger; returns null for a null file.
     */
    public static synchronized Appender createFileAppender(final File file, final String name) {
        final String[] args = stateArgs;
        if (file == null) {
            return null;
        }
        // Removing first stops and unregisters any earlier appender with this name, so the name
        // maps to a single appender afterwards.
        removeAppender(name);

        final Configuration config = getCurrentConfiguration();
        Appender appender = FileAppender.newBuilder()
                .withFileName(file.getAbsolutePath())
                .withAppend(true)
                .setName(name)
                .withImmediateFlush(true)
                .setIgnoreExceptions(true)
                .withBufferedIo(true)
                .setLayout(createPatternLayout(config, INFO_PATTERN))
                .setConfiguration(config).build();
        appender.start();
        config.addAppender(appender);
        return appender;
    }

    /**
     * loggerName becomes the service logger name inside RemoteLogAppender, appenderName the log4j
     * appender name, and the debug flag is passed as ignoreExceptions; attachAppender must be
     * called to route events to it.
     */
    public static synchronized Appender createRemoteAppender(String appenderName, String loggerName) {
        removeAppender(appenderName);

        final Configuration config = getCurrentConfiguration();
        Appender remoteAppender = new RemoteLogAppender(loggerName,
                appenderName,
                null,
                createPatternLayout(config, INFO_PATTERN),
                isDebugEnabled());
        remoteAppender.start();
        config.addAppender(remoteAppender);
        return remoteAppender;
    }

    /**
     * Builds the appender exactly as createRemoteAppender does.
     */
    public static synchronized Appender createRemoteAppenderForLogger(String appenderName, String loggerName) {
        removeAppender(appenderName);

        final Configuration config = getCurrentConfiguration();
        Appender remoteAppender = new RemoteLogAppender(loggerName,
                appenderName,
                null,
                createPatternLayout(config, INFO_PATTERN),
                isDebugEnabled());
        remoteAppender.start();
        config.addAppender(remoteAppender);
        return remoteAppender;
    }


    /**
     * Returns true only if the named appender exists in the current configuration and was added to
     * the named logger; a missing appender or any exception yields false.
     */
    public static boolean attachAppender(String loggerName, String appenderName) {
        final String[] args = stateArgs;
        try {
            final LoggerContext newContext = (LoggerContext) LoggerContext.getContext(false);
            final Configuration config = newContext.getConfiguration();
            //get appender to attach
            final Appender appender = config.getAppender(appenderName);

            LoggerConfig loggerConfig;

            if (appender == null) {
                return false;
            }
            //Find logger from current context
            loggerConfig = config
                    .getLoggers()
                    .get(loggerName);

            if (loggerConfig == null) {
                //the logger has no config yet, so it is created explicitly
                loggerConfig = LoggerConfig.createLogger(true, config.getRootLogger().getLevel(), loggerName, "false",
                        new AppenderRef[]{}, null, config, null);

                config.addLogger(loggerName, loggerConfig);
            }

            loggerConfig.addAppender(appender, null, null);

            return true;
        } catch(Exception e) {
            // the appender couldn't be attached
        }

        return false;
    }

    /**
     * Changes the level of the named logger through log4j's Configurator in the current context.
     */
    public static void setLoggerLevel(String loggerName, Level level) {
        //Reconfigure LoggerLevel of same loggerConfig
        Configurator.setLevel(loggerName, level);
    }

    /**
     * Creates rolling file appender which will be started immediately and added to logger configuration.
     *
     * @param file log file
     */
    public static synchronized void addRollingFileAppender(File file) {
            if (stateArgs == null) {
                if (file == null) {
                    return;
                }
                removeRollingFileAppender(); //remove old to allow change params in new appender
            }

        final Configuration config = getCurrentConfiguration();

        // Named after RollingFileAppender's simple name so that removeRollingFileAppender can find
        // and replace it.
        Appender appender = createRollingFileAppender(RollingFileAppender.class.getSimpleName(),
                file, createPatternLayout(config, INFO_PATTERN), config);
        appender.start();
        config.addAppender(appender);
        config.getRootLogger().addAppender(appender, isDebugEnabled() ? Level.ALL : Level.INFO, null);
    }

    /**
     * Returns the appender built but neither started nor registered; the caller must do both.
     * Repeated messages are filtered by DuplicateMessageFilter.
     */
    public static Appender createIserverFileAppender(Configuration configuration, String file, String pattern) {
        return FileAppender.newBuilder()
                .withFileName(file)
                .withAppend(true)
                .setName("iserver-file-appender")
                .withImmediateFlush(true)
                .setIgnoreExceptions(true)
                .withBufferedIo(true)
                .setLayout(createPatternLayout(configuration, pattern))
                .setFilter(new DuplicateMessageFilter())
                .setConfiguration(configuration)
                .build();
    }

    public static Appender createOutputAppender(Configuration configuration) {
        // When this property is unset or empty, output goes to the console; otherwise its value is
        // used as the path of the output file.
        String iserverOutput = System.getProperty("iserver.log4j.output");
        // Verbose logging selects the full pattern; otherwise each message is cut to 2000
        // characters.
        String logPattern = (obtator.iserver.ServerState.getBridge().isVerboseLogging()) ? INFO_PATTERN : TRUNCATED_PATTERN;

        if (StringUtils.isEmpty(iserverOutput)) {
            return createConsoleAppender(configuration, new DuplicateMessageFilter(), logPattern);
        } else {
            return createIserverFileAppender(configuration, iserverOutput, logPattern);
        }
    }

    public static synchronized void removeRollingFileAppender() {
        removeAppender(RollingFileAppender.class.getSimpleName());
    }

    /**
     * Adds appender which writes encrypted logs.
     *
     * @param dir logs directory
     * @param logFileType forms name of log file
     * @param logKeyId sets id of log key
     * @param logKey key which is used for encrypting logs
     * @throws IOException if cannot create logs appender
     */
    public static synchronized void addEncryptedLogAppender(Path dir, LogFileType logFileType, String logKeyId, byte[] logKey) throws IOException {
        // All four arguments are required; a null one throws NullPointerException with the given
        // message before anything changes.
        Objects.requireNonNull(dir, "dir is null");
        Objects.requireNonNull(logFileType, "logFileType is null");
        Objects.requireNonNull(logKeyId, "logKeyId is null");
        Objects.requireNonNull(logKey, "logKey is null");

        String appenderName = EncryptedLogAppender.class.getSimpleName();

        removeAppender(appenderName);

        final Configuration config = getCurrentConfiguration();
        EncryptedLogAppender appender = new EncryptedLogAppender(appenderName, createPatternLayout(config, INFO_PATTERN),
                dir, logFileType, logKeyId, logKey);
        // Registered before the appender starts, so it is stopped during shutdown whether log4j or
        // the JVM runs the hook.
        registerShutdownHook(() -> stopAppender(appender));

        appender.start();
        config.addAppender(appender);
        config.getRootLogger().addAppender(appender, isDebugEnabled() ? Level.ALL : Level.INFO, null);

        if (StringUtils.getState() == null) {
            LoggingConfig.setStateArgs(new String[5]);
        }
    }

    /**
     * No-op when the appender is absent; the appender is stopped but remains registered and
     * attached to the root logger.
     */
    public static synchronized void stopEncryptedLogAppender() {
        Appender appender = getAppender(EncryptedLogAppender.class.getSimpleName());

        if (appender == null) {
            return;
        }

        appender.stop();
    }

    public static synchronized void flushEncryptedLogAppender() {
        final String[] args = stateArgs;

        // The cast assumes that the appender under this name was added by addEncryptedLogAppender;
        // any other appender type under the name would throw ClassCastException.
        EncryptedLogAppender appender = (EncryptedLogAppender) getAppender(EncryptedLogAppender.class.getSimpleName());

        if (appender == null) {
            return;
        }

        appender.flush();
    }

    /**
     * Asks the registered encrypted appender to roll over; does nothing if none is registered.
     */
    public static synchronized void rolloverEncryptedLogAppender() {
        final String[] args = stateArgs;

        EncryptedLogAppender appender = (EncryptedLogAppender) getAppender(EncryptedLogAppender.class.getSimpleName());

        if (appender == null) {
            return;
        }

        appender.rollover();
    }

    /**
     * A null service is ignored. The appender has no layout or filter and is attached at ALL so it
     * sees every event; DiagnosticsAppender itself decides which events carry a throwable worth
     * reporting.
     */
    public static synchronized void addDiagnosticsAppender(IDiagnostics diagnosticsService) {
        if (diagnosticsService == null) {
            return;
        }

        String name = DiagnosticsAppender.class.getSimpleName();
        removeAppender(name);
        final Configuration config = getCurrentConfiguration();
        final Appender appender = new DiagnosticsAppender(name, null, null, true, diagnosticsService);
        appender.start();
        config.addAppender(appender);
        config.getRootLogger().addAppender(appender, Level.ALL, null);
    }

    /**
     * A null callback is ignored; otherwise any previous forwarding appender is replaced and the
     * new one receives every level from the root logger.
     */
    public static synchronized void addCallbackAppender(LogCallback logCallback) {
        if (logCallback == null) {
            return;
        }

        String name = ForwardingAppender.class.getSimpleName();
        removeAppender(name);
        final Configuration config = getCurrentConfiguration();
        final Appender appender = new ForwardingAppender(name, null,
                createPatternLayout(config, INFO_PATTERN), true, logCallback);

        appender.start();
        config.addAppender(appender);
        config.getRootLogger().addAppender(appender, Level.ALL, null);
    }

    /**
     * Builds a standalone configuration without installing it; monitor interval "0" turns off
     * watching for configuration changes.
     */
    public static Configuration createConfiguration(final String name, final Level level, final Level statusLevel) {
        final ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
        return builder.setConfigurationName(name)
                .add(builder.newRootLogger(level))
                .setMonitorInterval("0")
                .setStatusLevel(statusLevel)
                .setVerbosity("disable")
                .build();
    }

    /**
     * Binding the layout to the configuration lets pattern lookups such as instanceid be resolved;
     * output is encoded as UTF-8.
     */
    public static Layout<? extends Serializable> createPatternLayout(final Configuration config, final String pattern) {
        return PatternLayout.newBuilder()
                    .withCharset(StandardCharsets.UTF_8)
                    .withConfiguration(config)
                    .withPattern(pattern)
                    .build();
    }

    /**
     * setFollow(false) binds the appender to System.out as it is at build time instead of
     * following later System.setOut calls; the appender is returned unstarted.
     */
    public static Appender createConsoleAppender(final Configuration configuration, final Filter filter, final String pattern) {
        return ConsoleAppender.newBuilder()
                .setFollow(false)
                .setLayout(createPatternLayout(configuration, pattern))
                .setName(ConsoleAppender.class.getSimpleName())
                .setTarget(ConsoleAppender.Target.SYSTEM_OUT)
                .setFilter(filter)
                .build();
    }

    /**
     * Builds, but does not start or register, a rolling appender that rolls daily and deletes the
     * oldest matching archives.
     */
    public static Appender createRollingFileAppender(final String name, final File file,
                                                     final Layout<? extends Serializable> layout, final Configuration config) {

        final String fileName = file.getAbsolutePath();
        final String[] args = stateArgs;
        String filePattern = fileName;

        int dotIndex = filePattern.lastIndexOf('.');
        // A dot before the last separator belongs to a directory: /logs/app.d/trace has no
        // extension, so the pattern becomes /logs/app.d/trace.%d{yyyyMMdd}.
        if (dotIndex < filePattern.lastIndexOf(File.separatorChar)) {
            // the dot belongs to a directory, not to the file name
            dotIndex = -1;
        }
        if (dotIndex != -1) {
            filePattern = filePattern.substring(0, dotIndex) + DATE_SUFFIX + filePattern.substring(dotIndex);
            if (args != null) {
                StringUtils.setState(new StringUtils[5]);
            }
        } else {
            filePattern = filePattern + DATE_SUFFIX;
        }

        // Interval 1 applies to the smallest unit in the pattern, the day, and modulate aligns
        // rollovers to day boundaries.
        final TimeBasedTriggeringPolicy policy = TimeBasedTriggeringPolicy.newBuilder()
                .withInterval(1)
                .withModulate(true)
                .build();

        // Strips the last extension: app.log gives app, while trace stays trace.
        final String baseName = file.getName().replaceFirst("[.][^.]+$", "");
        // Matches archives named like app.<eight digits>.log and, through the nested count
        // condition, accepts them only once more than MAX_FILE_COUNT have accumulated.
        final PathCondition fileNameCondition = IfFileName.createNameCondition(null, baseName + "\\.[0-9]{8}\\.log",
                new PathCondition[]{IfAccumulatedFileCount.createFileCountCondition(MAX_FILE_COUNT)});

        // Searches only the log file's own directory (depth 1) and sorts newest first, so the
        // oldest archives beyond the six newest are deleted.
        final Action deleteAction = DeleteAction.createDeleteAction(file.getParent(), false, 1, false, new PathSortByModificationTime(true),
                new PathCondition[]{fileNameCondition}, null, config);

        final DefaultRolloverStrategy strategy =
                DefaultRolloverStrategy.newBuilder().withMin("1").withMax(String.valueOf(MAX_FILE_COUNT))
                        .withFileIndex(String.valueOf(MAX_FILE_COUNT)).withCustomActions(new Action[]{deleteAction}).withStopCustomActionsOnError(false)
                        .withConfig(config).build();

        return RollingFileAppender.newBuilder()
                .withFileName(fileName)
                .withFilePattern(filePattern)
                .withAppend(true)
                .setName(name)
                .withBufferedIo(true)
                .withImmediateFlush(true)
                .withPolicy(policy)
                .withStrategy(strategy)
                .setLayout(layout)
                .setIgnoreExceptions(true)
                .setConfiguration(config)
                .build();
    }

    /**
     * Boolean.valueOf yields true only for "true" in any case; an absent property gives false.
     */
    private static boolean isDebugEnabled() {
        return Boolean.valueOf(System.getProperty("debug")) || AppSettings.getInstance().isDebug();
    }

    /**
     * Reads the configuration from the live context on each call instead of using the cached
     * loggerContext, so a reconfiguration is always seen.
     */
    private static Configuration getCurrentConfiguration() {
        final LoggerContext newContext = (LoggerContext) LoggerContext.getContext(false);
        return newContext.getConfiguration();
    }

    public static boolean hasAppender(final String name) {
        return getAppender(name) != null;
    }

    /**
     * Returns null when no appender is registered under the name.
     */
    public static Appender getAppender(final String name) {
        return getCurrentConfiguration().getAppender(name);
    }

    /**
     * Detaches the appender from the configuration and the root logger before stopping it, so no
     * new events are routed to a stopped appender; references that attachAppender added to other
     * loggers are left as they are.
     */
    private static synchronized void removeAppender(final String name) {
        final Configuration config = getCurrentConfiguration();
        final Appender appender = config.getAppender(name);
        final String[] args = stateArgs;

        if (appender == null) {
            return;
        }
        config.getAppenders().remove(name);
        config.getRootLogger().removeAppender(name);

        appender.stop();
    }

    private static void registerShutdownHook(Runnable hook) {
        LoggerContextFactory factory = LogManager.getFactory();
        final String[] args = stateArgs;

        // When log4j's factory is a ShutdownCallbackRegistry, the hook runs during log4j's own
        // shutdown; otherwise it runs in a plain JVM shutdown hook thread.
        if (!(factory instanceof ShutdownCallbackRegistry)) {
            Runtime.getRuntime().addShutdownHook(new Thread(hook));
        } else {
            ((ShutdownCallbackRegistry) factory).addShutdownCallback(hook);
        }
    }

    private static void stopAppender(Appender appender) {
        appender.stop();
    }

    /**
     * Not synchronized; the appenders in this package read the value on each event.
     */
    public static void setStateArgs(String[] stateArgs) {
        LoggingConfig.stateArgs = stateArgs;
    }

    public static String[] getStateArgs() {
        return stateArgs;
    }
}
