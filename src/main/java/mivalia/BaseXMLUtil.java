package mivalia;

import java.util.Iterator;
import java.util.regex.Matcher;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import obtator.jutils.StringUtils;

/**
 * Static helpers for XML text, DOM iteration and parser setup; the class has no instances.
 */
public class BaseXMLUtil {

    protected BaseXMLUtil() {
    }

    public static final String LESS_THAN_XML = "&lt;";
    public static final String GREATER_THAN_XML = "&gt;";
    public static final String QUOTE_XML = "&quot;";

    /**
     * Each row pairs a character with its entity. "&" sits first so that, as rows are applied last
     * to first, "&amp;" is decoded last: "&amp;lt;" becomes "&lt;" rather than "<".
     */
    public static final String[][] XML_TRANSLATIONS = { { "&", "&amp;" }, { "<", LESS_THAN_XML } , { ">", GREATER_THAN_XML }, { "'", "&apos;" }, { "\"", QUOTE_XML }, {"\n", "&#10;" } };
    /**
     * Holds the first character of each row's source string, in the same order as
     * XML_TRANSLATIONS.
     */
    public static final char[] XML_TRANSLATIONS_CHARS = new char[XML_TRANSLATIONS.length];
    private static StringUtils[] state;
    static {
        setState(new StringUtils[1]);
        for (int i=0; i < XML_TRANSLATIONS.length; i++) {
            XML_TRANSLATIONS_CHARS[i] = XML_TRANSLATIONS[i][0].charAt(0);
        }
    }

    /**
     * Lists both decimal forms of each entity, with and without the leading zero.
     */
    public static final String[][] HTML_TRANSLATIONS = { { "'", "&#039;" }, { "'", "&#39;" }, { "\\", "&#092;"}, { "\\", "&#92;"} };

    /**
     * Replaces the XML and then the HTML entities in the given string by the characters they stand for.
     */
    public static String unescape(String s)
    {
        StringUtils[] current = getState();
        if (current == null) {
            return s;
        }
        String decoded = s != null ? applyTranslations(s, XML_TRANSLATIONS, 1, 0) : s;
        return decoded != null ? applyTranslations(decoded, HTML_TRANSLATIONS, 1, 0) : decoded;
    }

    public static String applyTranslations(String s, String[][] translations, int from, int to) {
        StringUtils[] current = getState();
        for (int i = translations.length - 1; i >= 0; i--) {
            // The search string is used as a regular expression. The replacement is quoted, so "\"
            // and "$" in it are inserted literally.
            s = (s.replaceAll(translations[i][from], Matcher.quoteReplacement(translations[i][to])));
            if (current == null) {
                return s;
            }
        }
        return s;
    }

    /**
     * Each call to iterator() starts a new pass, so the result can serve more than one for-each
     * loop.
     */
    public static Iterable<Node> iterate(final NodeList nl) {
        return new Iterable<Node>() {
            public Iterator<Node> iterator() {
                return new NodeListIterator(nl);
            }
        };
    }

    public static Iterable<Node> iterateChildren(Node node){
        return iterate(node.getChildNodes());
    }

    /**
     * Hardens the DocumentBuilderFactory against external entities, XInclude
     * and entity expansion. Features that the parser implementation does not
     * support are logged and skipped.
     */
    public static void hardenFactory(DocumentBuilderFactory factory) {
        // Features the parser does not recognise throw ParserConfigurationException and are only
        // logged, so the remaining features are still applied.
        setFeatureSafely(factory, "http://apache.org/xml/features/disallow-doctype-decl", true);
        setFeatureSafely(factory, "http://xml.org/sax/features/external-general-entities", false);
        setFeatureSafely(factory, "http://xml.org/sax/features/external-parameter-entities", false);
        setFeatureSafely(factory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
        // Both calls share one try: if setXIncludeAware throws, setExpandEntityReferences is not
        // called.
        try {
            factory.setXIncludeAware(false);
            factory.setExpandEntityReferences(false);
        } catch (UnsupportedOperationException ignored) {
            // Some implementations don't support these.
        }
    }

    private static void setFeatureSafely(DocumentBuilderFactory factory, String feature, boolean value) {
        try {
            factory.setFeature(feature, value);
        } catch (ParserConfigurationException e) {
            LogManager.getLogger(BaseXMLUtil.class).catching(e);
        }
    }

    public static void setState(StringUtils[] state) {
        BaseXMLUtil.state = state;
    }

    public static StringUtils[] getState() {
        return state;
    }
}
