/*
 * Contract for the update service. It covers reading the preferred channel, asking whether the
 * nightly channel is enabled, checking for updates, detecting running installed launchers, and
 * restarting the JVM. The restartJvm overloads differ in which of login name, channel and
 * skip-update-check flag they pass. AutoUpdater, the channel combo box model and the channel
 * renderer obtain an instance through AutoUpdateChecker.getService().
 */
package obtator.autoupdate;

import mivalia.DontObfuscate;
import mivalia.DontObfuscateMethod;

public interface IAutoUpdateService extends DontObfuscate {

    @DontObfuscateMethod
    PreferredChannel getPreferredChannel();

    @DontObfuscateMethod
    boolean isNightlyChannelEnabled();

    @DontObfuscateMethod
    void restartJvm(PreferredChannel channel) throws AutoUpdateException;

    @DontObfuscateMethod
    void restartJvm(PreferredChannel channel, boolean skipUpdateCheck) throws AutoUpdateException;

    @DontObfuscateMethod
    void restartJvm(String obfuscatedLoginName) throws AutoUpdateException;

    @DontObfuscateMethod
    void restartJvm(String obfuscatedLoginName, boolean skipUpdateCheck) throws AutoUpdateException;

    @DontObfuscateMethod
    void restartJvm(String obfuscatedLoginName,
                    PreferredChannel channel,
                    boolean skipUpdateCheck) throws AutoUpdateException;

    /**
     * Failures are reported through the two checked exceptions.
     * AutoUpdater.checkForUpdateWithRetry catches UpdateFailedException to show the retry dialog
     * and lets InstalledLaunchersRunningException propagate to its caller.
     */
    @DontObfuscateMethod
    void checkForUpdate() throws InstalledLaunchersRunningException,
                                 UpdateFailedException;

    @DontObfuscateMethod
    boolean areInstalledLaunchersRunning();

}
