package jclient;

import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import mivalia.DontObfuscate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.EnvironmentVerifier;
import obtator.download.DownloadManager;
import obtator.jclient.CommonPoolThreadFactory;
import obtator.jclient.login.LoginConfig;
import obtator.jclient.login.LoginContextHolder;
import obtator.jclient.login.LoginDates;
import obtator.jclient.login.LoginSetup;
import obtator.jsetting.IniFile;
import obtator.jtscomponents.plaf.LauncherJtsLookAndFeel;
import obtator.jtscomponents.plaf.PlafSupport;
import obtator.jutils.StringUtils;
import obtator.jutils.logging.config.LoggingConfig;
import obtator.security.GraphicsSetup;
import obtator.trader.common.UiComponents;
import obtator.trader.common.url.MiscUrls;

/**
 * Launcher is a class with the responsibility of creating a login dialog.
 */
public class Launcher implements DontObfuscate {
    private static final Logger logger;

    static {
        // Logging is configured before the first getLogger call, so this logger is created under
        // that configuration.
        LoggingConfig.init();
        logger = LogManager.getLogger(Launcher.class);
    }

    public static void main(final String[] args) {
        final String s = ClientConfig.getStoredValue();
        String[] args2 = args;
        if (s != null) {
            // With no source directory argument, the usage is logged and the JVM exits with status
            // 0.
            if (args2.length < 1) {
            	logger.info("Usage: java -cp <required jar files> " + Launcher.class.getName() + " <srcDir>");
                System.exit(0);
            }
            CommonPoolThreadFactory.configureCommonPool();
            GraphicsSetup.allowRestrictedHeaders();
            GraphicsSetup.applyFontSettings();
            GraphicsSetup.disableWin32PageFlipping();
            UiComponents.initJavaFxToolkit();
        }
        final LoginContextHolder loginContextHolder = LoginSetup.createContext(args2);
        
        EnvironmentVerifier.verify(EnvironmentVerifier.EntryPoint.TWS_UPDATABLE);
        final AtomicBoolean autoUpdateSkipped = new AtomicBoolean(false);
        GraphicsSetup.checkJavaFxVersion();
        // autoUpdateSkipped is read just below, so this task must have finished by then. The task
        // also installs the look and feel before any window is built.
        StringUtils.runAndWait(new AutoUpdateTask(args, autoUpdateSkipped));
        if (s != null) {
            if (autoUpdateSkipped.get()) {
                Launcher.logger.warn("Downloading jars is disabled.");
                // When the update was skipped because other launchers are running, jars are
                // fetched through downloadIgnoringDate instead of downloadIfNeeded.
                DownloadManager.downloadIgnoringDate();
            } else {
                DownloadManager.downloadIfNeeded();
            }
        } else {
            StringUtils.setFlags(new StringUtils[4]);
            DownloadManager.downloadIfNeeded();
        }
        LoginSetup.setLoginReady(true);
        final LoginConfig a = LoginDates.createConfig(loginContextHolder.getSettings(), loginContextHolder.getProperties());
        final boolean b = LoginDates.isTryDemoHidden(loginContextHolder.getSettings(), loginContextHolder.getProperties());
        final LoginTask loginTask = new LoginTask(loginContextHolder, a, b);
        final Object lock = new Object();
        // The main thread blocks on lock until RunAndNotifyTask has run the login task and called
        // notify. An interrupt also ends the wait; it is logged and main carries on.
        synchronized (lock) {
            // Requested while holding the lock, so the callback's notify cannot come before the
            // wait below.
            MiscUrls.requestMiscUrls(new RunAndNotifyTask(loginTask, lock));
            try {
                lock.wait();
            }
            catch (InterruptedException ex) {
                Launcher.logger.error("Failed launcher connection waiting.", ex);
            }
        }
        Launcher.logger.info("Launcher created @ " + readBuildTimestamp());
    }

    public static void configureDisplayScale() {
        PlafSupport.setDisplayScale(IniFile.getDisplayScale(IniFile.getDefault()));
    }

    private static void installLookAndFeel() {
        // The display scale is applied before the theme is created.
        configureDisplayScale();
        try {
            // The theme is set before the look and feel is installed. Any Throwable, including
            // linkage errors, falls back to the platform's system look and feel.
            MetalLookAndFeel.setCurrentTheme(PlafSupport.createTheme(PlafSupport.getThemeType()));
            UIManager.setLookAndFeel(LauncherJtsLookAndFeel.class.getName());
        }
        catch (Throwable t) {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
            catch (Exception ex) {
                Launcher.logger.error("Exception occurred", ex);
            }
        }
    }

    /**
     * Returns Created-Timestamp from BUILD-INF/properties on the classpath. Otherwise it returns a
     * message: one for a missing file, "no-timestamp" for a missing key, or the exception text. It
     * never throws.
     */
    private static String readBuildTimestamp() {
        final String s = ClientConfig.getStoredValue();
        try {
            final InputStream resourceAsStream = Launcher.class.getClassLoader().getResourceAsStream("BUILD-INF/properties");
            if (null == resourceAsStream) {
                return "Unable to locate launcher properties file";
            }
            final Properties properties = new Properties();
            properties.load(resourceAsStream);
            final Object value = properties.get("Created-Timestamp");
            resourceAsStream.close();
            Object o = value;
            if (s != null) {
                if (null == o) {
                    return "no-timestamp";
                }
                o = value;
            }
            return o.toString();
        }
        catch (Exception ex) {
            Launcher.logger.error("Error while reading launcher properites = " + ex);
            return ex.toString();
        }
    }

    static void initialize() {
        installLookAndFeel();
    }

    static Logger getLogger() {
        return Launcher.logger;
    }
}
