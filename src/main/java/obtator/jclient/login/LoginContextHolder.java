package obtator.jclient.login;

import java.util.Properties;

import obtator.jauthentication.AuthOption;
import obtator.jsetting.IniFile;

/**
 * Bundles the session handler, settings file and properties; the fields are set only by the
 * constructor.
 */
public class LoginContextHolder {

    private static volatile LoginContextHolder current;

    private LoginSession provider;
    private IniFile settings;
    private Properties properties;

    public LoginSession getProvider() {
        return provider;
    }

    public IniFile getSettings() {
        return settings;
    }

    public Properties getProperties() {
        return properties;
    }

    /**
     * The hardware information the login sends with its connect request: the id of this machine,
     * known once a connection was opened; null before.
     */
    public AuthOption getAuthInfo() {
        final MachineInfo machineInfo = MachineInfoRegistry.getMachineInfo();
        return machineInfo == null ? null : new AuthOption(machineInfo.getId().toString(), false);
    }

    /**
     * The context the launcher runs in; null until LoginSetup has created it.
     */
    public static LoginContextHolder current() {
        return current;
    }

    static void setCurrent(final LoginContextHolder holder) {
        current = holder;
    }

    /**
     * Stores the arguments as given, with no null checks.
     */
    public LoginContextHolder(LoginSession provider, IniFile settings, Properties props) {
        this.provider = provider;
        this.settings = settings;
        this.properties = props;
    }

}
