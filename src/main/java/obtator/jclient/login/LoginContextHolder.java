package obtator.jclient.login;

import java.util.Properties;

import obtator.jsetting.IniFile;

/**
 * Bundles the session handler, settings file and properties; the fields are set only by the
 * constructor.
 */
public class LoginContextHolder {

    private SessionHandler provider;
    private IniFile settings;
    private Properties properties;

    public SessionHandler getProvider() {
        return provider;
    }

    public IniFile getSettings() {
        return settings;
    }

    public Properties getProperties() {
        return properties;
    }

    /**
     * Stores the arguments as given, with no null checks.
     */
    public LoginContextHolder(SessionHandler provider, IniFile settings, Properties props) {
        this.provider = provider;
        this.settings = settings;
        this.properties = props;
    }

}
