/*
 * Checks that the start-up update task, run on an updatable installation whose update service
 * reports that other launchers are running, sets the shared skip flag instead of failing. The test
 * selects the nested LaunchersRunning service by putting its class name in the
 * "obtator.autoupdate.serviceImpl" system property. It hands the task a flag that it reads after
 * StringUtils.runAndWait returns.
 */
package jclient;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obtator.autoupdate.IAutoUpdateService;
import obtator.autoupdate.InstalledLaunchersRunningException;
import obtator.autoupdate.InstallerType;
import obtator.autoupdate.PreferredChannel;
import obtator.jutils.StringUtils;

class AutoUpdateTaskTest {

    /** The update service of an installation whose other launchers are running. */
    public static final class LaunchersRunning implements IAutoUpdateService {
        /**
         * The first enum constant is enough because no call on this stub depends on the channel.
         */
        public PreferredChannel getPreferredChannel() { return PreferredChannel.values()[0]; }
        public boolean isNightlyChannelEnabled() { return false; }
        public void restartJvm(PreferredChannel channel) { }
        public void restartJvm(PreferredChannel channel, boolean skipUpdateCheck) { }
        public void restartJvm(String login) { }
        public void restartJvm(String login, boolean skipUpdateCheck) { }
        public void restartJvm(String login, PreferredChannel channel, boolean skipUpdateCheck) { }
        /**
         * Returns true so the answer agrees with the exception that checkForUpdate throws.
         */
        public boolean areInstalledLaunchersRunning() { return true; }

        public void checkForUpdate() throws InstalledLaunchersRunningException {
            // This throw is what the task must turn into a skip rather than an error.
            throw new InstalledLaunchersRunningException("other launchers run");
        }
    }

    /** The start's update check runs on an updatable installation; running launchers make it skip the update. */
    @Test
    void theUpdateCheckOfAnUpdatableInstallIsSkippedWhileOtherLaunchersRun(@TempDir Path dir) {
        // System properties last for the whole JVM run, so later tests in the same run see this
        // installer type and service class unless they reset them.
        System.setProperty(InstallerType.INSTALL4J_TYPE_KEY, InstallerType.INSTALL4J_UPDATABLE.value());
        System.setProperty("obtator.autoupdate.serviceImpl", LaunchersRunning.class.getName());
        final AtomicBoolean skipped = new AtomicBoolean();
        StringUtils.runAndWait(new AutoUpdateTask(new String[] {dir.toString()}, skipped));
        assertTrue(skipped.get());
    }
}
