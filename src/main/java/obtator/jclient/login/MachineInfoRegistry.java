/*
 * Holds the one MachineInfo of the process, built from the address of an opened connection.
 * updateMachineInfo writes it and getMachineInfo reads it, returning null until the first update.
 * In test mode a later update keeps the first value and a read before any update logs a warning;
 * otherwise each update replaces the stored value.
 */
package obtator.jclient.login;

import java.net.InetAddress;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MachineInfoRegistry {
    private static Logger LOGGER = LogManager.getLogger(MachineInfoRegistry.class);
    private static MachineInfo machineInfo;

    public static MachineInfo getMachineInfo() {
        boolean testMode = LoginConfig.isTestMode();
        MachineInfo nullable = machineInfo;
        if (testMode) {
            if (nullable == null) {
                LOGGER.warn("you must first open socket via Connection.java");
            }
            nullable = machineInfo;
        }
        return nullable;
    }

    /**
     * Synchronized so two concurrent updates in test mode cannot both see null and both build an
     * instance.
     */
    public static synchronized void updateMachineInfo(InetAddress connectionAddress) {
        boolean notTestMode = LoginConfig.isNotTestMode();
        LOGGER.info("Updating machine info [connectionAddress={}]...", connectionAddress);
        MachineInfo nullable = machineInfo;
        if (!notTestMode) {
            if (nullable != null) {
                return;
            }
        }
        nullable = new MachineInfo(connectionAddress);
        machineInfo = nullable;
    }
}
