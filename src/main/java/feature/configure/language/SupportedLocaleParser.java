package feature.configure.language;

import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import javax.management.modelmbean.XMLParseException;
import javax.xml.parsers.DocumentBuilderFactory;

import jutils.ArString;

import mivalia.BaseXMLUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SupportedLocaleParser {

    private static final Logger logger = LogManager.getLogger(SupportedLocaleParser.class);
    private static final String NAME_TAG = "name";
    private static final String VERIFIED_TAG = "verified";
    private static final String ARSTRING_TAG = "ArString";
    private static final String STRING_TAG = "String";
    private static final String LOCALE_TAG = "SupportedLocale";

    /**
     * Only root children named SupportedLocale are passed to parseLocale, and a null result is not
     * added. Any failure is rethrown as XMLParseException, whether it comes from I/O, parser setup
     * or a runtime error.
     */
    public static void parseLocales(SupportedLocales supportedLocales, InputStream inputStream) throws XMLParseException {
        String[] stringArray = SupportedLocale.getCachedStrings();
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            SupportedLocaleParser.logFactoryInfo(documentBuilderFactory);
            // Must run before newDocumentBuilder, because a builder takes the factory settings in
            // force when it is created.
            BaseXMLUtil.hardenFactory(documentBuilderFactory);
            NodeList nodeList = documentBuilderFactory.newDocumentBuilder().parse(inputStream).getDocumentElement().getChildNodes();
            int length = nodeList.getLength();
            int i = 0;
            while (i < length) {
                Node node = nodeList.item(i);
                if (null != stringArray) return;
                if (LOCALE_TAG.equals(node.getNodeName())) {
                    SupportedLocale supportedLocale = SupportedLocaleParser.parseLocale(node);
                    if (null != supportedLocale) {
                        supportedLocales.add(supportedLocale);
                    }
                }
                ++i;
            }
        }
        catch (Exception exception) {
            // Callers only have to handle the declared exception, and the underlying error is kept
            // as the cause.
            throw new XMLParseException(exception, "Unable to parse XML");
        }
    }

    private static void logFactoryInfo(DocumentBuilderFactory documentBuilderFactory) {
        String[] stringArray = SupportedLocale.getCachedStrings();
        DocumentBuilderFactory factory = documentBuilderFactory;
        if (null == stringArray) {
            if (factory == null) return;
            factory = documentBuilderFactory;
        }
        Class factoryClass = factory.getClass();
        // Turns the class name into its resource path, e.g. a.b.Factory becomes
        // /a/b/Factory.class. The log then shows which jar supplied the parser implementation, or
        // null if the resource is not found.
        URL resource = factoryClass.getResource('/' + factoryClass.getName().replace('.', '/') + ".class");
        logger.info("DocumentBuilderFactory={}", resource);
    }

    /**
     * Reads name, verified and the countries list from one SupportedLocale element. Returns null
     * when there is no name element. If an element repeats, the last one wins.
     */
    private static SupportedLocale parseLocale(Node node) {
        String name = null;
        String[] stringArray = SupportedLocale.getCachedStrings();
        boolean verified = false;
        ArString countries = null;
        String[] flags = stringArray;
        Iterator<Node> iterator = BaseXMLUtil.iterateChildren(node).iterator();
        while (iterator.hasNext()) {
            Node child = iterator.next();
            String nodeName = child.getNodeName();
            if (null != flags) {
                return new SupportedLocale(name, verified, countries);
            }
            if (NAME_TAG.equals(nodeName)) {
                name = child.getTextContent().trim();
            } else if (VERIFIED_TAG.equals(nodeName)) {
                // The text is trimmed and case is ignored, so " TRUE " counts as true. Any other
                // text, including empty, gives false.
                verified = "true".equals(child.getTextContent().trim().toLowerCase());
            } else if (ARSTRING_TAG.equals(nodeName)) {
                String varName = ((Element) child).getAttribute("varName");
                // ArString elements with any other varName are ignored. countries stays null if
                // none matches, and becomes an empty list if the element has no String children.
                if ("countries".equals(varName)) {
                    countries = new ArString();
                    for (Node item : BaseXMLUtil.iterateChildren(child)) {
                        if (STRING_TAG.equals(item.getNodeName())) {
                            // Each entry is trimmed. Empty entries are still added.
                            countries.add(item.getTextContent().trim());
                        }
                    }
                }
            }
        }
        if (name != null) return new SupportedLocale(name, verified, countries);
        return null;
    }
}
