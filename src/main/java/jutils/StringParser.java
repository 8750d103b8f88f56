/*
 * Static helpers that turn strings into numbers and into collections of tokens. The number parsers
 * return 0 for an empty string and Long.MAX_VALUE when parsing fails. The split methods tokenize
 * with StringTokenizer and can also unescape each token through BaseXMLUtil.
 */
package jutils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import mivalia.BaseXMLUtil;

import obtator.jutils.StringUtils;

public class StringParser {
    public static final String DOT = ".";
    public static final String COMMA = ",";

    public static long parseLong(String value) {
        long result;
        try {
            // An empty value gives 0; any parse failure, e.g. "12a", gives Long.MAX_VALUE.
            result = Long.parseLong((StringUtils.isEmpty(value) ? "0" : value));
        } catch (Exception ignored) {
            result = Long.MAX_VALUE;
        }
        return result;
    }

    public static List<String> splitByComma(String val) {
        return split(val, COMMA);
    }

    public static List<String> split(String string, String delim) {
        return splitToList(string, delim, false);
    }

    public static List<String> splitToList(String string, String delim, boolean forUnescape) {
        List<String> splittedList = new ArrayList();
        if (!StringUtils.isEmpty(string)) {
            // Each character of delim is a delimiter and empty tokens are skipped, so "a,,b" gives
            // [a, b]; tokens are not trimmed.
            StringTokenizer st = new StringTokenizer(string, delim);
            String token = null;
            while(st.hasMoreTokens()) {
                token = st.nextToken();
                if (forUnescape) {
                    token = BaseXMLUtil.unescape(token);
                }
                splittedList.add(token);
            }
        }
        // Returns an empty, modifiable list when the input is empty.
        return splittedList;
    }

    public static Set<String> splitToSet(String string, String delim, boolean forUnescape) {
        Set<String> splittedSet = new HashSet();
        if (!StringUtils.isEmpty(string)) {
            StringTokenizer st = new StringTokenizer(string, delim);

            String token;
            while(st.hasMoreTokens()) {
                token = st.nextToken();
                if (forUnescape) {
                    token = BaseXMLUtil.unescape(token);
                }
                // The HashSet drops duplicate tokens and keeps no order.
                splittedSet.add(token);
            }
        }
        return splittedSet;
    }

    public static long parseDigitsLong(String amount) {
        long result = 0L;
        if (StringUtils.isNotEmpty(amount)) {
            StringBuffer buf = new StringBuffer();
            char[] chars = amount.toCharArray();
            int length = chars.length;
            int index = 0;
            while(true) {
                if (index < length) {
                    char c = chars[index];
                    // at most 18 digits are kept so the value fits in a long
                    if (Character.isDigit(c) && buf.length() < 18) {
                        buf.append(c);
                    }
                    ++index;
                    continue;
                }
                // Input that is non-empty but holds no digits leaves the result at 0.
                if (buf.length() > 0) {
                    try {
                        result = Long.parseLong(buf.toString());
                    } catch (NumberFormatException ignored) {
                        result = Long.MAX_VALUE;
                    }
                }
                break;
            }
        }
        return result;
    }
}
