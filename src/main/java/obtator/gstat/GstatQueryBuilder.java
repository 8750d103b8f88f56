/*
 * Collects GSTAT request parameters in a map through chained with-methods and renders them as a
 * flat JSON object whose values are all strings. create starts from the defaults t=Maintenance and
 * format=webapp, and each setter replaces any earlier value for its key. build writes every entry
 * in the map's iteration order, and maskUser hides the user value in an already built body for
 * logging.
 */
package obtator.gstat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import obtator.ji18n.I18n;

public class GstatQueryBuilder
{
    // GSTAT request parameters
    public static String PRODUCT_KEY = "p";
    public static String PEER_KEY = "peer";
    public static String TYPE_KEY = "t";
    public static String USER_KEY = "user";
    public static String USER_TYPE_KEY = "ut";
    public static String LANG_KEY = "lang";
    public static String TIMEZONE_KEY = "tz";
    public static String FORMAT_KEY = "format";
    public static String WHITE_LABEL_KEY = "wb";
    public static String THEME_KEY = "theme";
    public static String FONT_SIZE_KEY = "fontSize";

    /*
     * Backing map for all parameters used to build the resulting query
     */
    private final Map<String, String> params = new HashMap<>();

    private GstatQueryBuilder()
    {
        super();

        // Parameters with defaults
        params.put(TYPE_KEY, "Maintenance");
        params.put(FORMAT_KEY, "webapp");
    }

    public static GstatQueryBuilder create()
    {
        return new GstatQueryBuilder();
    }

    public GstatQueryBuilder withProductVersion(String productVersion)
    {
        // Null arguments throw NullPointerException at once; the boolean and int setters have no
        // such check.
        Objects.requireNonNull(productVersion, "productVersion is null");

        params.put(PRODUCT_KEY, productVersion);
        return this;
    }

    public GstatQueryBuilder withPeer(String peer)
    {
        Objects.requireNonNull(peer, "peer is null");

        params.put(PEER_KEY, peer);
        return this;
    }

    public GstatQueryBuilder withUser(String user, boolean paper)
    {
        Objects.requireNonNull(user, "name is null");

        params.put(USER_KEY, user);
        // ut is derived from the flag, so true gives paper and false gives live.
        params.put(USER_TYPE_KEY, paper ? "paper" : "live");
        return this;
    }

    public GstatQueryBuilder withLocale(Locale locale)
    {
        Objects.requireNonNull(locale, "locale is null");

        params.put(LANG_KEY, I18n.getLanguageCode(locale));
        return this;
    }

    public GstatQueryBuilder withTimeZone(TimeZone timeZone)
    {
        Objects.requireNonNull(timeZone, "timeZone is null");

        params.put(TIMEZONE_KEY, timeZone.getID());
        return this;
    }

    public GstatQueryBuilder withPrivateLabel(String privateLabel)
    {
        Objects.requireNonNull(privateLabel, "privateLabel is null");

        params.put(WHITE_LABEL_KEY, privateLabel);
        return this;
    }

    public GstatQueryBuilder withDarkTheme(boolean dark)
    {
        params.put(THEME_KEY, dark ? "dark" : "light");
        return this;
    }

    public GstatQueryBuilder withFontSize(int size)
    {
        // The size is sent in CSS pixel form, so 12 becomes 12px.
        params.put(FONT_SIZE_KEY, String.valueOf(size) + "px");
        return this;
    }

    /**
     * Builds the JSON request body from the collected parameters.
     * 
     * @return the resulting query
     */
    public String build()
    {
        StringBuilder sb = new StringBuilder("{");
        // Entries come out in HashMap order, not call order, so the field order of the body is not
        // fixed.
        params.forEach((key, value) -> appendParam(sb, key, value));
        sb.append("}");
        return sb.toString();
    }

    /**
     * The lazy .*? stops at the first closing quote, so {"user":"ab","t":"x"} becomes
     * {"user":"***","t":"x"}; every user entry is masked, and ut is untouched because its key
     * differs.
     */
    public static String maskUser(String jsonData)
    {
        // json format: "user":"<user_tag"
        return jsonData.replaceAll("\"" + USER_KEY + "\":\".*?\"", "\"" + USER_KEY + "\":\"\\*\\*\\*\"");
    }

    private static void appendParam(StringBuilder sb, String key, String value)
    {
        // In standalone mode nothing is appended, so build returns {}.
        if (!GstatWebPanel.isStandalone()) {
            // A length above 1 means an entry already follows the opening brace, so a comma
            // separates the new one.
            if (sb.length() > 1) {
                sb.append(",");
            }

            //"key":"value"
            sb.append("\"");
            sb.append(key);
            sb.append("\"");
            sb.append(":");
            sb.append("\"");
            sb.append(value);
            sb.append("\"");
        }
    }
}
