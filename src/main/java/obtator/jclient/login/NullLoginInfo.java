/*
 * Null-object LoginInfo behind LoginInfo.NULL_INFO: each getter logs a warning, then returns empty
 * strings for the names and null for the certificate path and locale.
 */
package obtator.jclient.login;

import java.util.Locale;

import obtator.jutils.AppLog;

final class NullLoginInfo implements LoginInfo {
    @Override
    public String getServerName() {
        AppLog.logWarning("should not be called");
        return "";
    }

    @Override
    public Integer getMaxRetries() {
        AppLog.logWarning("should not be called");
        // The largest int, so no retry count a caller compares against it can exceed it.
        return Integer.MAX_VALUE;
    }

    @Override
    public String getCertificatePath() {
        AppLog.logWarning("should not be called");
        return null;
    }

    @Override
    public String getAppName() {
        AppLog.logWarning("should not be called");
        return "";
    }

    @Override
    public Locale getLocale() {
        AppLog.logWarning("should not be called");
        return null;
    }

}
