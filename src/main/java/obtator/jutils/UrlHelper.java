/*
 * Static URL helpers. One resolves a reference against a base URL. One reads a resource's
 * last-modified time and length, using a HEAD request for HTTP connections; blocked, offline or
 * failing lookups are logged and return the shared zero EMPTY_INFO2. The others parse pipe- or
 * comma-separated key=value lists into maps, and parseQuery chains splitList into parsePairs.
 */
package obtator.jutils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import obtator.jsetting.AppSettings;
import obtator.trader.common.tag.ConnectionStatus;

public class UrlHelper {

    /**
     * The pipe delimiter, which is also the text that encoded "%7C" is turned back into.
     */
    private static final String EMPTY_INFO = "|";
    /**
     * The match is case-sensitive, so lowercase "%7c" is left as it is.
     */
    private static final Pattern ENCODED_PIPE_PATTERN = Pattern.compile("%7C");
	public static final ResourceInfo EMPTY_INFO2 = new EmptyResourceInfo();
	
    private UrlHelper() {
    }
    
    /**
     * Resolves a reference against a base URL; a null or empty reference yields the base.
     */
    public static URL resolveUrl(URL base, String relative) throws MalformedURLException {
        if (relative == null) return base;
        if (relative.length() == 0) return base;
        if (relative.startsWith(base.getProtocol()+":")) return new URL(relative);
        // A base path "/a/b" with reference "c" gives "/a/b/c", because the whole base path gets a
        // slash appended before the reference is added.
        if (!relative.startsWith("/")) {
            String path = base.getPath();
            if (path.length() == 0) {
                path = "/";
            } else if (!path.endsWith("/")) {
                path += "/";
            }
            relative = path + relative;
        }
        // Host and port come from the base, and a port of -1 stays as "no explicit port".
        return new URL(base.getProtocol(), base.getHost(), base.getPort(), relative);
    }
    
	public static ResourceInfo getResourceInfo(URL url) {
		try {
			// A non-null status means the connection settings refuse this URL.
			ConnectionStatus can = AppSettings.getInstance().getConnectionSettings().checkCanConnectURL(url.toExternalForm());
			if (can != null) {
				AppLog.logMessage(can.getMessage() + ", cannot check timestamp/size for " + url);
				return EMPTY_INFO2;
			} else {
				// From here on the adjusted URL is used for the connection and in log messages.
				URL newUrl = AppSettings.getInstance().getConnectionSettings().adjustURL(url);
	    		URLConnection uc = newUrl.openConnection();
	    		uc.setConnectTimeout(10000);
	    		uc.setReadTimeout(10000);
	    		boolean connectionOpen = false;
	    		// HEAD fetches only headers. Other connection types, such as file URLs, get their
	    		// input stream opened and closed after the headers are read.
	    		if (uc instanceof HttpURLConnection) {
	    			((HttpURLConnection)uc).setRequestMethod("HEAD");
	    			connectionOpen = true;
	    		}
	    		if (connectionOpen) {
	    			if (StringUtils.isOffline()) {
	    				AppLog.logMessage("No internet connectivity, cannot check timestamp/size for " + newUrl);
	    				return EMPTY_INFO2;
	    			}
	    		}
	    		// The standard URLConnection values are 0 for a missing last-modified header and
	    		// -1 for an unknown length, so -1 here differs from EMPTY_INFO2's 0.
	    		long lastModified = uc.getLastModified();
	    		long length = uc.getContentLength();
	    		if (!connectionOpen) {
	    			try {
	    				uc.getInputStream().close();
	    			} catch (IOException ignored) {
	    			}
	    		}
	    		return new SimpleResourceInfo(lastModified, length);
			}
		} catch (IOException ex) {
			AppLog.logInfo("getResourceInfo: exception whike checking " + url + " = " + ex.getMessage());
		}
		return EMPTY_INFO2;
	}
    
    /**
     * Reads key=value strings into a String map; entries without a key are skipped.
     */
    public static Map<String,String> parsePairs(String[] pairs) {
        Map<String,String> map = null;
        if (pairs != null && pairs.length > 0) {
            map = new HashMap<String,String>();
            for (int i = 0; i < pairs.length; i++) {
                String p = pairs[i];
                // sep > 0 skips entries with no "=" or with an empty key, and only the first "="
                // splits, e.g. "a=b=c" maps "a" to "b=c". A later duplicate key overwrites an
                // earlier one. A null or empty array gives null, not an empty map.
                int sep = p.indexOf("=");
                if (sep > 0) {
                    map.put(p.substring(0, sep), p.substring(sep+1));
                }
            }
        }
        return map;
    }
    
    /**
     * Parse a query/fragment string into a map.
     */
    public static Map<String,String> parseQuery(String query) {
        Map<String, String> result = null;
        if (!AppLog.isEmpty(query)) {
            String[] bundle = splitList(query);
            for (int i = 0; i < bundle.length; i++) {
                // restore encoded pipe characters
                bundle[i] = ENCODED_PIPE_PATTERN.matcher(bundle[i]).replaceAll(EMPTY_INFO);
            }
            result = parsePairs(bundle);
        }
        return result;
    }
    
    /**
     * Split a |- or comma-delimited list into an array of trimmed strings.
     */
    public static String[] splitList(String string) {
        String[] result = AppLog.isEmpty(string) ? new String[0] : null;
        if (result == null) {
            ArrayList<String> items = new ArrayList<String>();
            String delim = string;
            // A pipe anywhere wins over commas, e.g. "a,b|c" splits into "a,b" and "c".
            // StringTokenizer drops empty tokens, so "a||b" yields two items.
            if (delim.indexOf(EMPTY_INFO) != -1) {
                delim = EMPTY_INFO;
            } else {
                delim = ",";
            }
            StringTokenizer st = new StringTokenizer(string,delim);
            while (st.hasMoreTokens()) {
                items.add(st.nextToken().trim());
            }
            result = items.toArray(new String[items.size()]);
        }
        return result;
    }
    
}
