package jclient;

import java.util.Optional;

/**
 * This class provides access to JVM system properties given to the launcher
 */
public class ClientConfig {

    private static final String PRODUCT_NAME_KEY = "productName";
    private static final String PRIVATE_LABEL_KEY = "privateLabel";
    private static final String INSTALLER_GROUP_ID_KEY = "installer.groupId";
    private static final String INSTALLER_VERSION_KEY = "installerVersion";
    private static final String INSTALL_DIR_KEY = "installDir";
    private static final String JTS_CONFIG_DIR_KEY = "jtsConfigDir";
    private static final String API_PORT_KEY = "apiPort";
    private static final String HIDE_TRY_DEMO_KEY = "hideTryDemo";
    private static final String VM_OPTIONS_PATH_KEY = "vmOptionsPath";
    private static final String RESTART_KEY = "restart";
    /**
     * Unlike the other keys, this one is a fully qualified dotted property name.
     */
    private static final String AUTOUPDATE_SERVICE_IMPL_KEY = "obtator.autoupdate.serviceImpl";
    
    private static final String INTERNAL_JARS_KEY = "internalJars";
    private static final String INTERNAL_JARS_URL_KEY = "internalJarsUrl";
    private static final String THIRD_PARTY_JARS_KEY = "thirdPartyJars";
    private static final String THIRD_PARTY_JARS_URL_KEY = "thirdPartyJarsUrl";
    private static final String MAIN_JAR_NAME_KEY = "mainJarName";
    private static final String MAIN_JAR_DIGEST_KEY = "mainJarDigest";
    
    private static final String LYNX_GROUP_ID = "lynx";
    private static final String FULL_VERSION_KEY = "fullVersion";
    private static final String MEDIA_FILE_ARCH_KEY = "mediaFileArch";
    private static String storedValue;

    static {
        if (null == ClientConfig.getStoredValue()) {
            ClientConfig.setStoredValue("Df1HOb");
        }
    }

    private ClientConfig() {
    }

    public static String getPrivateLabel() {
        return System.getProperty(PRIVATE_LABEL_KEY);
    }

    public static String getProductName() {
        return System.getProperty(PRODUCT_NAME_KEY);
    }

    public static String getInstallerGroupId() {
        return System.getProperty(INSTALLER_GROUP_ID_KEY);
    }

    public static boolean isLynx() {
        // An exact, case-sensitive match on installer.groupId. An unset property gives false.
        return LYNX_GROUP_ID.equals(getInstallerGroupId());
    }

    public static String getInstallerVersion() {
        // Returns "unknown" when unset. Most other getters here return null when their property is
        // unset.
        return System.getProperty(INSTALLER_VERSION_KEY, "unknown");
    }

    public static String getInstallDir() {
        return System.getProperty(INSTALL_DIR_KEY);
    }

    public static String getJtsConfigDir() {
        return System.getProperty(JTS_CONFIG_DIR_KEY);
    }

    /**
     * Get specified API port number
     * @return port number, or {@link Optional#empty()} if not specified
     */
    public static Optional<Integer> getApiPort() {
        // An unset property also lands here, because parseInt(null) throws NumberFormatException.
        // No range is checked, so "-1" or "70000" is returned as is. Surrounding spaces make the
        // value empty.
        Optional<Integer> result = Optional.empty();
        try {
            result = Optional.of(Integer.parseInt(System.getProperty(API_PORT_KEY)));
        } catch (NumberFormatException ignored) {
        }
        return result;
    }

    public static boolean isHideTryDemo() {
        // Only "true", in any case, gives true. Unset or any other text gives false.
        return Boolean.valueOf(System.getProperty(HIDE_TRY_DEMO_KEY));
    }

    public static String getVmOptionsPath() {
        return System.getProperty(VM_OPTIONS_PATH_KEY);
    }

    public static String getRestart() {
        // Returns an empty string, not null, when unset.
        return System.getProperty(RESTART_KEY, "");
    }
    
    public static String getAutoupdateServiceImpl() {
        return System.getProperty(AUTOUPDATE_SERVICE_IMPL_KEY);
    }
    
    public static String getInternalJars() {
    	return System.getProperty(INTERNAL_JARS_KEY);
    }
    
    public static String getInternalJarsUrl() {
    	return System.getProperty(INTERNAL_JARS_URL_KEY);
    }
    
    public static String getThirdPartyJars() {
    	return System.getProperty(THIRD_PARTY_JARS_KEY);
    }
    
    public static String getThirdPartyJarsUrl() {
    	return System.getProperty(THIRD_PARTY_JARS_URL_KEY);
    }
    
    public static String getMainJarName() {
    	return System.getProperty(MAIN_JAR_NAME_KEY);
    }
    
    public static String getMainJarDigest() {
    	return System.getProperty(MAIN_JAR_DIGEST_KEY);
    }
    
    public static String getFullVersion() {
    	return System.getProperty(FULL_VERSION_KEY);
    }
    
    public static String getMediaFileArch() {
        return System.getProperty(MEDIA_FILE_ARCH_KEY);
        
    }

    public static void setStoredValue(String string) {
        storedValue = string;
    }

    public static String getStoredValue() {
        return storedValue;
    }
}
