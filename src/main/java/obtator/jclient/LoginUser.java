package obtator.jclient;

import obtator.jsetting.IniFile;

/**
 * The user that logs in on this machine, with how often the hint about the second-factor app
 * (the "DSA ad") was shown; it is saved as [Logon] dsaAdInfo.
 */
public class LoginUser {
    /**
     * The user of the current login.
     */
    public static final LoginUser CURRENT = new LoginUser();

    private String adInfo;
    private boolean adInfoLoaded;
    private boolean adInfoPending;

    /**
     * How often the second-factor hint was shown, as stored; null before the first time.
     */
    public synchronized String getAdInfo() {
        if (!this.adInfoLoaded) {
            this.adInfo = IniFile.getValue("Logon", "dsaAdInfo", null);
            this.adInfoLoaded = true;
        }
        return this.adInfo;
    }

    /**
     * The hint was shown once more; the new count waits to be saved.
     */
    public synchronized void update() {
        int shown = 0;
        try {
            shown = this.getAdInfo() == null ? 0 : Integer.parseInt(this.getAdInfo().trim());
        } catch (NumberFormatException e) {
            shown = 0;
        }
        this.adInfo = Integer.toString(shown + 1);
        this.adInfoPending = true;
    }

    public synchronized boolean isAdInfoPending() {
        return this.adInfoPending;
    }

    public synchronized void setAdInfoPending(final boolean pending) {
        this.adInfoPending = pending;
    }
}
