package obtator.jclient;

/**
 * The user that logs in on this machine, with the ad information the server sent for the second
 * factor app; it is saved as [Logon] dsaAdInfo while pending.
 */
public class LoginUser {
    /**
     * The user of the current login.
     */
    public static final LoginUser CURRENT = new LoginUser();

    private String adInfo;
    private boolean adInfoPending;

    public synchronized String getAdInfo() {
        return this.adInfo;
    }

    public synchronized void setAdInfo(final String adInfo) {
        this.adInfo = adInfo;
        this.adInfoPending = true;
    }

    public synchronized boolean isAdInfoPending() {
        return this.adInfoPending;
    }

    public synchronized void setAdInfoPending(final boolean pending) {
        this.adInfoPending = pending;
    }
}
