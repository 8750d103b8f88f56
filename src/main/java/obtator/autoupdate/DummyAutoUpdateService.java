/*
 * Implements IAutoUpdateService from system properties without doing any update work. The channel
 * is read from qa.channel. checkForUpdate fails only when qa.simulateUpdateError is true. Every
 * restartJvm overload logs its arguments and then exits the JVM with status 0 without starting a
 * new process. Nightly-channel enablement and running-launcher detection both always report false.
 */
package obtator.autoupdate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DummyAutoUpdateService implements IAutoUpdateService {

    private static final Logger LOGGER = LogManager.getLogger(DummyAutoUpdateService.class);
    private static final String CHANNEL_PROPERTY = "qa.channel";
    private static final String SIMULATE_ERROR_PROPERTY = "qa.simulateUpdateError";

    @Override
    public PreferredChannel getPreferredChannel()
    {
        // NIGHTLY is the result both when the property is absent and when its value matches no
        // constant.
        PreferredChannel preferredChannel = PreferredChannel.NIGHTLY;
        String preferredChannelStr = System.getProperty(CHANNEL_PROPERTY);
        try {
            if (preferredChannelStr != null) {
                // Upper-casing makes the match case-insensitive: qa.channel=beta yields BETA.
                // qa.channel=foo makes valueOf throw, which is logged below, and NIGHTLY is
                // returned.
                preferredChannel = PreferredChannel.valueOf(preferredChannelStr.toUpperCase());
            }
        }
        catch (IllegalArgumentException e) {
            // preferredChannel still holds NIGHTLY here, because the failed valueOf call never
            // assigned it.
            LOGGER.error("Invalid preferred channel '{}' specified in the '{}' system property. Using the default one ('{}').",
                         preferredChannelStr,
                         CHANNEL_PROPERTY,
                         preferredChannel.name().toLowerCase());
        }
        return preferredChannel;
    }

    @Override
    public boolean isNightlyChannelEnabled()
    {
        return false;
    }

    @Override
    public void restartJvm(PreferredChannel channel)
    {
        // Delegates with skipUpdateCheck set to false.
        restartJvm(channel, false);
    }

    @Override
    public void restartJvm(PreferredChannel channel, boolean skipUpdateCheck)
    {
        LOGGER.debug("Restarting JVM [channel={},skipUpdateCheck={}]...", channel, skipUpdateCheck);
        // Ends the whole JVM, so code after a call to any restartJvm overload never runs.
        System.exit(0);
    }

    @Override
    public void restartJvm(String obfuscatedLoginName)
    {
        restartJvm(obfuscatedLoginName, false);
    }

    @Override
    public void restartJvm(String obfuscatedLoginName, boolean skipUpdateCheck)
    {
        LOGGER.debug("Restarting JVM [obfuscatedLoginName={},skipUpdateCheck={}]...", obfuscatedLoginName, skipUpdateCheck);
        System.exit(0);
    }

    @Override
    public void restartJvm(String obfuscatedLoginName, PreferredChannel channel, boolean skipUpdateCheck) throws AutoUpdateException
    {
        LOGGER.debug("Restarting JVM [obfuscatedLoginName={},channel={},skipUpdateCheck={}]...",
                     obfuscatedLoginName,
                     channel,
                     skipUpdateCheck);
        System.exit(0);
    }

    @Override
    public void checkForUpdate() throws UpdateFailedException
    {
        LOGGER.debug("Checking for an update...");
        // Boolean.getBoolean is true only when the property's value equals "true", ignoring case.
        // Any other value, or no value, lets the check return normally.
        if (Boolean.getBoolean(SIMULATE_ERROR_PROPERTY)) {
            throw new UpdateFailedException("Update failed (simulated)");
        }
    }

    @Override
    public boolean areInstalledLaunchersRunning()
    {
        // Since this is always false and checkForUpdate never throws
        // InstalledLaunchersRunningException, callers of this implementation only ever see the
        // simulated UpdateFailedException.
        return false;
    }

}
