package obtator.autoupdate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Facade for invoking auto-update functionality.
 */
public class AutoUpdater {

    private static final Logger LOGGER = LogManager.getLogger(AutoUpdater.class);

    private AutoUpdater()
    {
        // This constructor is intentionally empty.
    }

    /**
     * Checks whether updates are available, and allows the user to retry
     * if it fails.
     *
     * @throws InstalledLaunchersRunningException
     *          If another launcher instance is running.
     */
    public static void checkForUpdateWithRetry() throws InstalledLaunchersRunningException
    {
        boolean done;
        int retryCount = 0;
        do {
            done = true;
            try {
                // InstalledLaunchersRunningException is not caught here and propagates straight to
                // the caller without a retry.
                AutoUpdateChecker.getService().checkForUpdate();
            }
            catch (UpdateFailedException e) {
                LOGGER.catching(e);
                // The dialog is modal, so setVisible blocks until the user answers; closing it
                // without pressing Try Again counts as declining.
                UpdateErrorDialog dialog = new UpdateErrorDialog();
                dialog.setVisible(true);
                if (dialog.isRetryRequested()) {
                    done = false;
                    // The retry count is only logged; there is no upper limit on attempts.
                    LOGGER.info("Retrying [retryCount: {}]...", ++retryCount);
                }
                else {
                    LOGGER.info("Application exit");
                    System.exit(0);
                }
            }
        } while (!done);
    }

    /**
     * Returns whether the preferred channel is the alpha.
     *
     * @return Whether the preferred channel is the alpha.
     */
    public static boolean isAlphaChannel()
    {
        return AutoUpdateChecker.getService().getPreferredChannel().equals(PreferredChannel.ALPHA);
    }

    /**
     * Returns whether the preferred channel is the beta.
     *
     * @return Whether the preferred channel is the beta.
     */
    public static boolean isBetaChannel()
    {
        return AutoUpdateChecker.getService().getPreferredChannel().equals(PreferredChannel.BETA);
    }

    /**
     * Returns whether the preferred channel is the nightly.
     *
     * @return Whether the preferred channel is the nightly.
     */
    public static boolean isNightlyChannel()
    {
        return AutoUpdateChecker.getService().getPreferredChannel().equals(PreferredChannel.NIGHTLY);
    }

}
