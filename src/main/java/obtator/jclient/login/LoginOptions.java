package obtator.jclient.login;

/**
 * The stored login options of one user: the name to offer next time, the user and session an
 * automatic restart resumes, and whether the application runs without a network.
 */
public class LoginOptions {
    private final String lastUser;
    private final String restartUser;
    private final String restartSession;
    private final boolean offlineMode;

    public LoginOptions(final String lastUser, final String restartUser, final String restartSession,
            final boolean offlineMode) {
        this.lastUser = lastUser;
        this.restartUser = restartUser;
        this.restartSession = restartSession;
        this.offlineMode = offlineMode;
    }

    public String getLastUser() {
        return this.lastUser;
    }

    public String getRestartUser() {
        return this.restartUser;
    }

    public String getRestartSession() {
        return this.restartSession;
    }

    public boolean isOfflineMode() {
        return this.offlineMode;
    }
}
