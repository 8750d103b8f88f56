package obtator.jclient.login;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Pattern;

import jclient.ClientConfig;
import obtator.jsetting.IniFile;
import obtator.jutils.StringUtils;

/**
 * Values the login window starts from (the launch properties first, then the settings file), and
 * small formatting helpers of the login.
 */
public final class LoginDates {
    private static final Pattern IPV4 = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");
    private static final Pattern IPV6 = Pattern.compile("\\[?[0-9a-fA-F]*:[0-9a-fA-F:.]*\\]?");

    private LoginDates() {
    }

    /**
     * The credentials the form opens with: the user name (launch property "username", else the
     * last user of the settings file) and the launch property "password", if given.
     */
    public static LoginConfig createConfig(final IniFile settings, final Properties properties) {
        String user = properties.getProperty("username");
        if (StringUtils.isEmpty(user) && settings != null) {
            user = settings.getValue("Logon", "LastUser");
        }
        final String password = properties.getProperty("password");
        return new LoginConfig(StringUtils.isEmpty(user) ? null : user, password);
    }

    /**
     * The "try demo" link is hidden by -DhideTryDemo=true or by the launch property hideTryDemo.
     */
    public static boolean isTryDemoHidden(final IniFile settings, final Properties properties) {
        return ClientConfig.isHideTryDemo() || Boolean.parseBoolean(properties.getProperty("hideTryDemo"));
    }

    public static String format(final Date date) {
        return date == null ? "null" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z").format(date);
    }

    /**
     * True for a literal IPv4 (four numbers up to 255) or IPv6 address rather than a host name.
     */
    public static boolean isIpAddress(final String host) {
        if (StringUtils.isEmpty(host)) {
            return false;
        }
        final java.util.regex.Matcher m = IPV4.matcher(host);
        if (m.matches()) {
            for (int i = 1; i <= 4; i++) {
                if (Integer.parseInt(m.group(i)) > 255) {
                    return false;
                }
            }
            return true;
        }
        return IPV6.matcher(host).matches();
    }
}
