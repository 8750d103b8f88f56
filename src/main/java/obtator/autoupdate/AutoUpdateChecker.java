/*
 * Provides one shared auto-update service, created on first request from the class name in the
 * client configuration, plus two checks on how the program was installed.
 */
package obtator.autoupdate;

import jclient.ClientConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;

/**
 * Holds the auto-update service: the class named by -Dobtator.autoupdate.serviceImpl, else
 * DummyAutoUpdateService.
 */
public final class AutoUpdateChecker {

    private static final Logger LOGGER = LogManager.getLogger(AutoUpdateChecker.class);

    private static IAutoUpdateService service;

    private AutoUpdateChecker() {
    }

    /**
     * Synchronized so that concurrent first calls create only one service; the result, including
     * the dummy fallback, is kept, so the configured name is read only once.
     */
    public static synchronized IAutoUpdateService getService() {
        if (service == null) {
            service = createService(ClientConfig.getAutoupdateServiceImpl());
        }
        return service;
    }

    public static IAutoUpdateService getInstance() {
        return getService();
    }

    /**
     * The class needs a no-argument constructor; any failure to load, link, construct or cast is
     * logged and gives the dummy, and an empty name gives it without logging.
     */
    private static IAutoUpdateService createService(final String className) {
        if (StringUtils.isNotEmpty(className)) {
            try {
                return (IAutoUpdateService) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (Exception | LinkageError e) {
                LOGGER.error("Cannot create the auto-update service {}; using the dummy one.", className, e);
            }
        }
        return new DummyAutoUpdateService();
    }

    /**
     * Started by an install4j launcher, which names its installer type.
     */
    public static boolean isInstall4jMode() {
        return StringUtils.isNotEmpty(System.getProperty(InstallerType.INSTALL4J_TYPE_KEY));
    }

    /**
     * Only an updatable installation can restart itself through the service.
     */
    public static boolean isRestartAllowed() {
        return InstallerType.getInstance().isInstall4jUpdatable();
    }
}
