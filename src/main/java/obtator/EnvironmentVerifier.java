package obtator;

import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.autoupdate.AutoUpdateChecker;
import obtator.autoupdate.InstallerType;
import obtator.jutils.StringUtils;

/**
 * Sets and checks correct environment based on entry point.
 */
public class EnvironmentVerifier {

    /**
     * Selects which installer type is written when the current type is unknown.
     */
    public enum EntryPoint {
        /**
         * TWS standalone mode. If the installer type is unknown it is set to standalone mode.
         */
        TWS_STANDALONE,

        /**
         * TWS updatable mode. If the installer type is unknown it is set to updatable mode.
         */
        TWS_UPDATABLE,
        /**
         * IB Gateway standalone mode. If the installer type is unknown it is set to standalone mode.
         */
        IBGATEWAY_STANDALONE
    }

    private static final Logger logger = LogManager.getLogger(EnvironmentVerifier.class);

    private EnvironmentVerifier() {

    }

    /**
     * Sets the installer type for the entry point when the current installer type is unknown.
     *
     * @param ep the entry point, must not be null
     */
    public static void verify(EntryPoint ep) {

        boolean enabled = AppContext.isActive();
        // A null entry point fails here, before anything is logged or set.
        Objects.requireNonNull(ep, "ep is null");

        logger.info("Verifying environment [entryPoint={}]...", ep);

        InstallerType installerType = InstallerType.getInstance();
        // True when the installer type is unknown; only then is a type written.
        boolean typeSet = InstallerType.UNKNOWN.equals(installerType);
        if (typeSet) {

            boolean updatable = EntryPoint.TWS_UPDATABLE.equals(ep);
            if (enabled) {
                if (AutoUpdateChecker.isInstall4jMode()) {
                    // The install4j mode is on, yet the type was not recognised, so the property
                    // value is logged.
                    logger.warn("Running in install4j mode: invalid property value ({}={}).", "install4jType", System.getProperty("install4jType"));
                }
                // Only TWS_UPDATABLE leads to the updatable type; both standalone entry points get
                // the standalone type.
                updatable = EntryPoint.TWS_UPDATABLE.equals(ep);
            }
            if (updatable) {
                // The type is chosen by writing the install4jType system property.
                System.setProperty("install4jType", InstallerType.INSTALL4J_UPDATABLE.value());
            } else {
                System.setProperty("install4jType", InstallerType.INSTALL4J_STANDALONE.value());
            }
            logger.info("Installer type set to: {}.", InstallerType.getInstance());

        }

        if (StringUtils.getState() == null) {
            AppContext.setActive(!enabled);
        }

    }

}
