package obtator.jutils;

import java.util.concurrent.atomic.AtomicBoolean;

import obtator.jclient.ClientConfig;
import obtator.jclient.LoginUser;
import obtator.jclient.login.LoginSession;
import obtator.jsetting.AppSettings;

/**
 * What the launcher's session holds beside its settings: the title used for its windows, the user
 * whose second-factor data is saved, whether the login went through a token, and whether the
 * session is still active. One object serves as the session's resources and settings.
 */
public class SessionContext {

    private final AtomicBoolean tokenAuthFlag = new AtomicBoolean(false);
    private volatile LoginUser loginUser = LoginUser.CURRENT;
    private volatile boolean active = true;

    public SessionContext getResources() {
        return this;
    }

    public SessionContext getSettings() {
        return this;
    }

    /**
     * The product name given at start, else the application name.
     */
    public String getTitle() {
        String name = jclient.ClientConfig.getProductName();
        return StringUtils.isNotEmpty(name) ? name : StringUtils.APP_NAME;
    }

    /**
     * Set once the login has been handed to a token (second factor) step.
     */
    public AtomicBoolean getTokenAuthFlag() {
        return this.tokenAuthFlag;
    }

    public LoginUser getLoginUser() {
        return this.loginUser;
    }

    public void setLoginUser(LoginUser user) {
        this.loginUser = user;
    }

    /**
     * The API client configuration of the current login session, or null before there is one.
     */
    public ClientConfig getClientConfig() {
        LoginSession s = AppSettings.getProvider();
        return s == null ? null : s.getConfig();
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
