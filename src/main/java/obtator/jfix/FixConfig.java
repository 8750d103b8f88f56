package obtator.jfix;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.feature.welcome.SplashScreen;
import obtator.feature.welcome.WelcomeDialogs;
import obtator.jsetting.IniFile;
import obtator.jutils.StringUtils;

/**
 * Holds account related info and updates settings and the
 * splash screen when it is configured.
 */
public class FixConfig {

    private static final Logger logger = LogManager.getLogger(FixConfig.class);

    /**
     * Process-wide state. Each configure call overwrites all three values, nulls included.
     */
    private static String accountId;
    private static String statusMessage;
    private static String serverName;
    
    private static final String DEMO_PREFIX = "9999";

    public static String getStatusMessage() {
        return statusMessage;
    }

    public static String getServerName() {
        return serverName;
    }

    /**
     * The version text the server sent with the account info (its status message), shown on the
     * splash; null before configure.
     */
    public static String getVersion() {
        return statusMessage;
    }

    public static String getFullVersion() {
        return statusMessage;
    }

    public static String getAccountId() {
        return accountId;
    }
    
    /**
     * Demo account starts with 9999
     * @return accountId != null && accountId.startsWith(DEMO_PREFIX)
     */
    public static boolean isDemoAccount() {
        // A null account is never a demo account.
        return accountId != null && accountId.startsWith(DEMO_PREFIX);
    }
    
    /**
     * Stores the account info; the splash screen is updated only if it exists.
     */
    public static void configure(String accountId, String statusMessage, String serverName) {
        FixConfig.accountId = accountId;
        FixConfig.statusMessage = statusMessage;
        FixConfig.serverName = serverName;
        
        boolean demoAccount = accountId != null && accountId.startsWith(DEMO_PREFIX);
        // "99991234" turns demo mode and the demo account off in IniFile. Exactly "9999" or any
        // other account leaves IniFile untouched.
        if (demoAccount && accountId.length() > DEMO_PREFIX.length()) {
            IniFile.setDemoMode(false);
            demoAccount = false;
            IniFile.setDemoAccount(demoAccount);
        }
        SplashScreen dialog = WelcomeDialogs.getSplashScreen();
        if (dialog != null) {
            // Without a splash screen nothing is scheduled, but the values above are still stored.
            Runnable r = new WelcomeTask(dialog);
            StringUtils.runLater(r);
        }
        logger.info(statusMessage);
    }

}
