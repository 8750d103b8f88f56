/*
 * Read-only login details; NULL_INFO is one shared placeholder whose getters log a warning and
 * return fixed values.
 */
package obtator.jclient.login;

import java.util.Locale;

public interface LoginInfo {
    LoginInfo NULL_INFO = new NullLoginInfo();

    Integer getMaxRetries();

    String getServerName();

    String getCertificatePath();

    String getAppName();

    Locale getLocale();
}
