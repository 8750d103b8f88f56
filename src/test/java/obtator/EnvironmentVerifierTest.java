/*
 * Checks that verify sets the installer type from the entry point only while the installer type
 * property is unset.
 */
package obtator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import obtator.EnvironmentVerifier.EntryPoint;
import obtator.autoupdate.InstallerType;

class EnvironmentVerifierTest {

    /** The start's environment check: an unknown installer type takes the entry point's type; a known one stays. */
    @Test
    void anUnknownInstallerTypeTakesTheEntryPointsTypeAndAKnownOneStays() {
        // Clearing the property makes the type unknown, so the next verify has to fill it in.
        System.clearProperty(InstallerType.INSTALL4J_TYPE_KEY);
        EnvironmentVerifier.verify(EntryPoint.TWS_UPDATABLE);
        assertEquals(InstallerType.INSTALL4J_UPDATABLE, InstallerType.getInstance());
        // The first verify has already set the property, so this standalone entry point does not
        // change it.
        EnvironmentVerifier.verify(EntryPoint.IBGATEWAY_STANDALONE);
        assertEquals(InstallerType.INSTALL4J_UPDATABLE, InstallerType.getInstance());
        System.clearProperty(InstallerType.INSTALL4J_TYPE_KEY);
        EnvironmentVerifier.verify(EntryPoint.TWS_STANDALONE);
        assertEquals(InstallerType.INSTALL4J_STANDALONE, InstallerType.getInstance());
        // Cleared again so later tests do not inherit the standalone type.
        System.clearProperty(InstallerType.INSTALL4J_TYPE_KEY);
    }
}
