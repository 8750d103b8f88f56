package obtator.jclient.login;

import obtator.jutils.StringUtils;

/**
 * Names used for a user in the settings file.
 */
public final class LoginUtils {
    private LoginUtils() {
    }

    /**
     * The settings-file section of a user: the normalized (trimmed, lower-case) user name.
     */
    public static String getSectionName(final String userName) {
        return StringUtils.normalize(userName);
    }
}
