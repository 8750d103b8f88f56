/*
 * Turns the launcher's arguments into the session's login context. createContext installs a
 * DefaultLoginProvider in AppSettings, loads the default settings file into it, picks the locale,
 * registers the holder as current and fixes the event thread's context class loader; setLoginReady
 * later reaches the same provider through that current holder.
 */
package obtator.jclient.login;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.feature.configure.language.LocaleManager;
import obtator.jsetting.AppSettings;
import obtator.jsetting.IniFile;

/**
 * Builds the context of a launcher run from its arguments: the settings directory (first
 * argument) with its jts.ini, the launch properties (further arguments of the form key=value)
 * and the login session.
 */
public final class LoginSetup {
    private static final Logger LOG = LogManager.getLogger(LoginSetup.class);

    private LoginSetup() {
    }

    public static LoginContextHolder createContext(final String[] args) {
        // args must hold at least one element; the settings directory is made absolute here.
        final String settingsDir = new File(args[0]).getAbsolutePath();
        final Properties properties = new Properties();
        for (int i = 1; i < args.length; i++) {
            // Splits at the first '=': "a=b=c" gives key a with value "b=c"; an argument without
            // '=', or starting with it, such as "offline" or "=x", becomes a key with value
            // "true".
            final int eq = args[i].indexOf('=');
            if (eq > 0) {
                properties.setProperty(args[i].substring(0, eq), args[i].substring(eq + 1));
            } else {
                properties.setProperty(args[i], Boolean.TRUE.toString());
            }
        }
        LOG.info("Settings directory: {}", settingsDir);

        final DefaultLoginProvider provider = new DefaultLoginProvider(settingsDir, properties);
        AppSettings.setProvider(provider);
        final IniFile settings = IniFile.getDefault();
        provider.loadSettings(settings);
        LocaleManager.loadLocales();
        LocaleManager.chooseLocale(true, settings, properties);

        final LoginContextHolder holder = new LoginContextHolder(provider, settings, properties);
        LoginContextHolder.setCurrent(holder);
        try {
            // Blocks until the fixer has run on the event thread; an interrupt only restores the
            // flag and a failure is only logged, so the holder is returned either way.
            EventQueue.invokeAndWait(new ContextClassLoaderFixer());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            LOG.error("Setting the context class loader for the AWT thread failed", e.getCause());
        }
        return holder;
    }

    /**
     * Marks the login session ready once the launcher's jars are in place.
     */
    public static void setLoginReady(final boolean ready) {
        final LoginContextHolder holder = LoginContextHolder.current();
        // Does nothing when no context exists yet or the provider is of another type.
        if (holder != null && holder.getProvider() instanceof DefaultLoginProvider) {
            ((DefaultLoginProvider) holder.getProvider()).setReady(ready);
        }
    }

    static Logger getLogger() {
        return LOG;
    }
}
