/*
 * Models a second-factor channel as an integer type, an integer subtype and a text suffix, plus a
 * secure flag that affects naming only. The display name is resolved once, in the constructor,
 * from TagRegistry, so every constant except EMPTY does a tag lookup during class initialisation.
 * parseWithOptions turns IDs such as "5.2a" into channels, while formatId and getProtocolName
 * build IDs and tag keys from the same three parts. Flags.guardE() and Flags.guardF() change which
 * parts count in formatting, equality and hashing.
 */
package obtator.jauthentication;

import java.util.Locale;

import org.apache.logging.log4j.LogManager;

import obtator.jutils.StringUtils;
import obtator.trader.common.tag.Tag;
import obtator.trader.common.tag.TagRegistry;

/**
 * Represents a 2nd factor authentication channel type.
 */
public class Channel {

    /**
     * No auth channel. I.e. no 2nd factor.
     */
    static final int NONE_TYPE = 0;

    /**
     * An empty auth channel, use to represent 'none'.
     */
    public static final Channel EMPTY = new Channel(NONE_TYPE, 0, "");

    /**
     * Type (3).
     */
    public static final Channel TYPE_3 = new Channel(3, 0, "");

    /**
     * Type (4).
     */
    public static final Channel TYPE_4 = new Channel(4, 0, "");
    /**
     * Type (4.1).
     */
    public static final Channel TYPE_4_SUB1 = new Channel(4, 1, "");
    /**
     * Type (4.2).
     */
    public static final Channel TYPE_4_SUB2 = new Channel(4, 2, "");

    /**
     * Type (5).
     */
    public static final Channel TYPE_5 = new Channel(5, 0, "");
    /**
     * Type (5.1).
     */
    public static final Channel TYPE_5_SUB1 = new Channel(5, 1, "");
    /**
     * Type (5.2.a).
     */
    public static final Channel TYPE_5_SUB2_A = new Channel(5, 2, "a");
    /**
     * Type (5.2.i).
     */
    public static final Channel TYPE_5_SUB2_I = new Channel(5, 2, "i");
    /**
     * Type (5.2.a), secure variant.
     */
    public static final Channel TYPE_5_SUB2_A_SECURE = new Channel(5, 2, "a", true, null, null);
    /**
     * Type (5.2.i), secure variant.
     */
    public static final Channel TYPE_5_SUB2_I_SECURE = new Channel(5, 2, "i", true, null, null);

    /**
     * Type (6).
     */
    public static final Channel TYPE_6 = new Channel(6, 0, "");

    /**
     * The challenge/response token whose dialog caps code length, retries and timeout at 4.
     */
    public static final Channel UL = new Channel(5, 3, "");

    /**
     * Common start of every tag key that buildDisplayName and getProtocolName build.
     */
    private static final String PROTOCOL_NAME_PREFIX = "ib_token_protocol_name_";
    private static final String KEY_SUFFIX = " Key";

    private final int type;
    private final int subtype;
    private final String suffix;
    private final String displayName;
    /**
     * Used in naming only; equals and hashCode never look at it.
     */
    private final boolean secure;

    public int getType() {
        return type;
    }

    public int getSubtype() {
        return subtype;
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * Returns the display name for this channel.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Parses an ID like "5.2a" into type, subtype and suffix.
     */
    public static Channel parse(String id) {

        return parseWithOptions(id, false, null, null);
    }

    /**
     * Parses an ID like "5.2a" into type, subtype and suffix.
     */
    public static Channel parseWithOptions(String id, boolean secure, Locale locale, String hostname) {

        final boolean guardF = Flags.guardF();

        int firstDotPosition = id.indexOf(".");

        String typeString = (firstDotPosition > -1 ? id.substring(0, firstDotPosition) : id);
        String subtypString = (firstDotPosition > -1 ? id.substring(firstDotPosition + ".".length()) : "");

        // The split happens at each digit-to-non-digit boundary without consuming characters. For
        // "5.2a" the text after the dot, "2a", gives ["2", "a"], while "1" gives ["1"]. A second
        // element therefore exists only when letters follow the digits.
        String[] subtypeArray = subtypString.split("(?<=\\d)(?=\\D)");
        String subtypeList = null;
        String subtype = (subtypeArray.length > 1 ? subtypeArray[0] : subtypString);
        // With Flags.guardF() set, a subtype with no letters, such as "4.1", leaves subtypeList
        // null.
        if(!guardF || subtypeArray.length > 1) {
            subtypeList = subtypeArray[1];
        }

        int type = AuthenticationBase.toInt(typeString);
        // Starts as 1 for any non-empty type part. With Flags.guardF() set it is replaced by the
        // parsed subtype, or by NONE_TYPE when the type part is blank.
        int numericTokenSubtype = StringUtils.isNotEmpty(typeString) ? 1 : 0;
        if (guardF) {
            numericTokenSubtype = numericTokenSubtype != 0 ? AuthenticationBase.toInt(subtype) : NONE_TYPE;
        }
        // The suffix is kept only for a positive subtype. Tracing "5.2a" with the flag set gives
        // type toInt("5"), subtype toInt("2") and suffix "a".
        String suffix = (numericTokenSubtype > 0 ? subtypeList : "");

        final Channel parsedChannel = new Channel(type, numericTokenSubtype, suffix, secure, locale, hostname);
        return parsedChannel;
    }

    Channel(int type, int subtype, String suffix) {
        this(type, subtype, suffix, false, null, null);
    }

    Channel(int type, int subtype, String suffix, boolean secure, Locale locale, String hostname) {

        this.type = type;
        this.subtype = subtype;
        this.suffix = suffix;
        this.secure = secure;
        // Type 0 skips the tag lookup and gets an empty name. The locale and hostname are used
        // only here and are not kept.
        this.displayName = (type != NONE_TYPE ? buildDisplayName(this, secure, locale, hostname) : "");
    }

    /**
     * Looks up the display name of the channel, or returns a "<hostname> Key" label
     * for a secure soft channel with a hostname.
     */
    private static String buildDisplayName(Channel ch, boolean secure, Locale locale, String hostname) {

        // The key is the prefix and the type, then "_" and the subtype when StringUtils.isSet
        // accepts the subtype, then any non-empty suffix.
        StringBuilder id = new StringBuilder()
                .append(PROTOCOL_NAME_PREFIX).append(ch.type);

        if(StringUtils.isSet(ch.subtype))
            id.append("_").append(ch.subtype);

        if(StringUtils.isNotEmpty(ch.suffix))
            id.append(ch.suffix);

        // The && short-circuits, so non-secure constants never call isSoft. The secure constants
        // are declared after TYPE_5_SUB2_A and TYPE_5_SUB2_I, which isSoft reads while those
        // secure constants are being constructed.
        boolean hostNameVariant = secure && isSoft(ch);
        if(hostNameVariant && StringUtils.isNotEmpty(hostname))
            return hostname + KEY_SUFFIX;
        else if(hostNameVariant)
            id.append("__WB");

        String key = id.toString();

        String name;
        Tag translation = TagRegistry.getTag(key);
        // A missing translation falls back to the "Unknown" tag and logs the key as a warning.
        if (translation.hasTranslation()) {
            name = translation.translate(locale);
        } else {
            name = TagRegistry.getTag("Unknown").toDisplayString();
            LogManager.getLogger(AuthenticationHandler.class).warn(String.format("AuthToken: failed to find display name for 2nd factor auth with id '%s'", key));
        }
        return name;
    }

    /**
     * With Flags.guardF() set, the identity and type checks run, and type, subtype and suffix must
     * all match. With it clear, only type and suffix are compared. secure and displayName never
     * count, so TYPE_5_SUB2_A_SECURE equals TYPE_5_SUB2_A.
     */
    @Override
    public boolean equals(Object o) {

        final boolean guardF = Flags.guardF();

        if (guardF && this == o) return true;
        if (guardF && !(o instanceof Channel)) return false;
        Channel channel = (Channel) o;

        boolean same;
        if (guardF) {
            same = this.type == channel.type;
            if(!guardF || same)
                same = this.subtype == channel.subtype;
            if(!guardF || same) {
                same = StringUtils.areEqual(this.suffix, channel.suffix);
            }
        } else {
            same = this.type == channel.type;
            if(!guardF)
                same = same && StringUtils.areEqual(this.suffix, channel.suffix);
        }
        return same;
    }

    /**
     * With Flags.guardE() clear, TYPE_5_SUB2_A prints as "token=5, tokenSubtype=2,
     * suffix=a[name]". With it set, only the type appears, plus the bracketed name when the
     * subtype is non-zero.
     */
    @Override
    public String toString() {

        final boolean guardE = Flags.guardE();

        StringBuilder sb = new StringBuilder().append("token=").append(type);

        boolean showSuffix;
        if (guardE) {
            showSuffix = this.subtype != NONE_TYPE;
            if (showSuffix)
                sb.append("[" + this.displayName + "]");
        } else {
            showSuffix = this.subtype != NONE_TYPE;
            if (showSuffix)
                sb.append(", tokenSubtype=").append(this.subtype);
            showSuffix = StringUtils.isNotEmpty(suffix);
            if (showSuffix)
                sb.append(", suffix=").append(suffix);
            showSuffix = StringUtils.isNotEmpty(displayName);
            if (showSuffix)
                sb.append("[" + this.displayName + "]");
        }


        String strVal = sb.toString();
        return strVal;
    }

    /**
     * With Flags.guardF() set, the hash is type plus a non-zero subtype plus the hash of a
     * non-empty suffix. For example, TYPE_4_SUB1 gives 4 + 1 = 5, and TYPE_5_SUB2_A gives 5 + 2 +
     * 97 = 104. With the flag clear, the hash is just the subtype.
     */
    @Override
    public int hashCode() {

        final boolean guardF = Flags.guardF();

        int hash = Integer.valueOf(type).hashCode();

        boolean skipTokenSubtype = subtype == NONE_TYPE;
        if (guardF) {
            if(!skipTokenSubtype)
                hash += Integer.valueOf(this.subtype).hashCode();
            skipTokenSubtype = StringUtils.isEmpty(suffix);
            if(!skipTokenSubtype)
            hash += suffix.hashCode();
        } else {
            hash = this.subtype;
        }

        return hash;
    }

    /**
     * The tooltip text of the channel: the tag catalog entry "&lt;protocol name&gt;_description", or
     * null when the catalog has none.
     */
    public String getDescription() {
        Tag entry = TagRegistry.getTag(getProtocolName() + "_description");
        return entry.hasTranslation() ? entry.toDisplayString() : null;
    }

    public static boolean hasDescription(Channel channel) {
        return channel != null && channel.getDescription() != null;
    }

    /**
     * Return a complete ID format with type, subType and suffix, e.g. like "5.2i"
     */
    public String getLabel() {

        return formatId(true);
    }

    /**
     * Returns the ID as type[.subtype], followed by the suffix if includeSuffix is set.
     */
    public String formatId(boolean includeSuffix) {

        final boolean guardF = Flags.guardF();

        StringBuilder id = new StringBuilder();

        id.append(type);

        boolean skipSubtype = subtype == NONE_TYPE;
        // With Flags.guardF() set, TYPE_5_SUB2_I gives "5.2i", or "5.2" without the suffix, and
        // TYPE_6 gives "6". With the flag clear, the subtype is never printed, and the suffix
        // follows the type only when the subtype is zero.
        if (guardF) {
            if(!skipSubtype)
                id.append(".").append(this.subtype);
            skipSubtype = includeSuffix;
            if(guardF && !skipSubtype) {
                return id.toString();
            }
            skipSubtype = StringUtils.isEmpty(suffix);
            if(!skipSubtype)
                id.append(this.suffix);
        } else {
            if(skipSubtype)
                id.append(this.suffix);
        }

        return id.toString();
    }

    /**
     * With Flags.guardE() clear, EMPTY yields the bare prefix, and the suffix is added only after
     * a non-zero subtype. For example, TYPE_5_SUB2_I_SECURE gives the prefix plus "5_2i__WB". With
     * the flag set, any non-zero type yields the prefix plus "__WB".
     */
    public String getProtocolName() {

        final boolean guardE = Flags.guardE();

        StringBuilder id = new StringBuilder()
                .append(PROTOCOL_NAME_PREFIX);
        if (!guardE) {
            if (type == NONE_TYPE)
                return id.toString();
            id.append(type);
            boolean showSub = subtype != NONE_TYPE;
            if (showSub) {
                id.append("_").append(subtype);
                boolean showSuffix = StringUtils.isNotEmpty(suffix);
                if (showSuffix)
                    id.append(this.suffix);
            }

            if (secure)
                id.append("__WB");
        } else if (type != NONE_TYPE) {
            id.append("__WB");
        }

        return id.toString();
    }

    /**
     * Returns true if type and subtype match, regardless of the suffix.
     */
    public boolean matches(int type, int subtype) {

        // With Flags.guardE() set, only the type is compared, and the subtype argument is ignored.
        final boolean guardE = Flags.guardE();

        boolean sameToken;
        if (guardE) {
            sameToken = type == getType();
        } else {
            sameToken = type == getType();
            if(!guardE)
                sameToken = sameToken && subtype == getSubtype();
        }
        return sameToken;
    }

    /**
     * Returns true if the channel is one of the 5.2a and 5.2i channels.
     */
    public static boolean isSoft(Channel channel) {

        return StringUtils.areEqual(channel, TYPE_5_SUB2_A) || StringUtils.areEqual(channel, TYPE_5_SUB2_I);
    }
}
