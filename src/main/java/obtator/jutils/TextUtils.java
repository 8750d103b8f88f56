package obtator.jutils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.StringTokenizer;

public class TextUtils {
	/******************************************************************************
	 * Convenience method for converting arguments into a Properties object. If an argument does not contain an '=' then
	 * the input prop will be added as 'prop_[ndx]'. Surrounding whitespace will be trimmed off the keys and values.
	 * 
	 * @param args
	 * @param prop
	 * @return
	 ******************************************************************************/
	public static final Properties argsToProperties(String[] args, String prop) {
		Properties properties = new Properties();
		int propNdx = 1;
		for (String arg : args) {
			String[] keyVal = splitKeyValue(arg);
			if (keyVal == null) {
				// Non key/value arguments are numbered from 1 in the order met, e.g. prop "arg"
				// with ["x", "a=b", "y"] gives arg1=x, a=b, arg2=y.
				properties.setProperty(prop + propNdx++, arg);
			} else {
				// A later argument with the same key overwrites an earlier one.
				properties.setProperty(keyVal[0], keyVal[1]);
			}
		}
		return properties;
	}

	/******************************************************************************
	 * Splits the key/value pair using the first '=' character.
	 * 
	 * @param keyVal
	 * @return String[] <code>null</code> if the keyVal split is not valid (no '=' or nothing after it), otherwise
	 *         String[] with length 2
	 ******************************************************************************/
	private static String[] splitKeyValue(String keyVal) {
		int eqNdx = keyVal.indexOf('=');
		// A trailing '=' is treated like no '=' at all, so "key=" is not a key/value pair;
		// "=value" still splits, giving an empty key.
		if (eqNdx == -1 || eqNdx + 1 >= keyVal.length()) {
			return null;
		}

		String[] subs = new String[2];
		subs[0] = keyVal.substring(0, eqNdx).trim();
		subs[1] = keyVal.substring(eqNdx + 1).trim();

		return subs;
	}
	
	
	/******************************************************************************
	 * Convenience method for setting the split method's <code>trimAll</code> to <code>true</code> and
	 * <code>removeDups</code> to <code>false</code>.
	 * 
	 * @param text
	 * @param delimiter
	 * @return
	 ******************************************************************************/
	public static List<String> split(String text, String delimiter) {
		return split(text, delimiter, true, false);
	}
	
	
	/******************************************************************************
	 * Splits the <code>text</code> into tokens at <code>delimiter</code>. Returns <code>null</code> if
	 * <code>text</code> has no text.<br>
	 * <br>
	 * The approach for finding tokens depends on the arguments:
	 * 	<ol>
	 * 		<li><code>StringTokenizer</code> - Used when <code>removeDups</code> is <code>false</code>. Every char of
	 * 		the <code>delimiter</code> acts as a delimiter, tokens are trimmed and empty tokens are dropped.
	 *  	<li>If <code>text</code> equals the <code>delimiter</code> or does not contain it, <code>text</code> is
	 *  	returned as a single element List.
	 *  	<li><code>Scanner</code> - Otherwise the <code>delimiter</code> is used as the scanner's pattern and is
	 *  	added between the tokens (and at the end if <code>text</code> ends with it).
	 * 	</ol>
	 * @param text
	 * @param delimiter
	 * @param trimAll
	 * @param removeDups
	 * @return
	 ******************************************************************************/
	public static List<String> split(final String text, final String delimiter, final boolean trimAll, final boolean removeDups) {
		// Stays null when text has no text, so callers get null rather than an empty list for
		// null, empty or blank input.
		List<String> tokens = null;

		if (StringUtils.hasText(text)) {
			tokens = new ArrayList<>();
			
			/**************************************************************************************************************
			 * Tokenizer is beneficial for speed, but it won't add in empty strings. Also, it doesn't support multi-char 
			 * delimiter strings!
			 **************************************************************************************************************/
			if (!removeDups) {
				StringTokenizer tokenizer = new StringTokenizer(text, delimiter);
		        while (tokenizer.hasMoreTokens()) {
		            // Every token is trimmed here regardless of trimAll, so trimAll has no effect
		            // on this branch and whitespace-only tokens are dropped.
		            String token = tokenizer.nextToken().trim();
			        if (StringUtils.hasText(token)) {
			        	tokens.add(trimAll ? token.trim() : token);
			        }
		        }
		        
			/**************************************************************************************************************************
			 * Star split! 
			 * The entire string is just the delimiter
			 **************************************************************************************************************************/
			} else if (text.equals(delimiter)) {
				// The whole text equals the delimiter, so it becomes the single token instead of
				// producing an empty list.
				tokens.add(trimAll ? text.trim() : text);
				
			/**************************************************************************************************************
			 * Scanner handles the tokenizing...
			 **************************************************************************************************************/
			} else if (text.contains(delimiter)) {
				// Scanner treats the delimiter as a regular expression while contains() and
				// endsWith() compare it literally, so delimiters with regex metacharacters can
				// split differently than the surrounding checks assume.
				Scanner scanner = new Scanner(text).useDelimiter(delimiter);
		        // Scan through the document
		        while (scanner.hasNext()) {
		            String token = scanner.next();

		            // Trim? Why not.
		            if (StringUtils.hasText(token)) {
		            	tokens.add(trimAll ? token.trim() : token);
		            	
		            	// The delimiter is re-inserted between kept tokens, so "a,,b" with ","
		            	// yields [a, ",", b]: empty tokens are skipped and the run of delimiters
		            	// collapses to one entry.
		            	if (scanner.hasNext()) {
		            		tokens.add(delimiter);
		            	} else if (text.endsWith(delimiter)) {
		            		tokens.add(delimiter);
		            	}
		            }
		        }
		        scanner.close();
		        
			} else {
				// No delimiter found, the whole text is the only token
				tokens.add(trimAll ? text.trim() : text);
			}
		}

		return tokens;
	}
	
	
	/******************************************************************************
	 * Convenience method for using {@link File#separator} on a string.
	 * 
	 * @param text
	 * @return
	 ******************************************************************************/
	public static String ensureTrailingSeparator(String text) {
		// A null text is returned unchanged, not turned into a bare separator.
		if (text != null && !text.endsWith(File.separator)) {
			return text + File.separator;
		} else {
			return text;
		}
	}
	
	
	/******************************************************************************
	 * Trims all leading and trailing <code>tc</code> from <code>source</code>.
	 * 
	 * @param tc
	 * @param source
	 * @return
	 ******************************************************************************/
	public static String trimChar(char tc, String source) {
		
		if (source != null) {
			int j = 0;
			int k = source.length();
	
			// Both loops are bounded by j < k so they never cross, keeping substring(j, k) valid.
			while (j < k && source.charAt(j) == tc) {
				j++;
			}
			while (j < k && source.charAt(k - 1) == tc) {
				k--;
			}
			
			// When nothing was trimmed the original instance is returned; a source made only of tc
			// gives "" because both loops stop at j == k.
			return (j > 0 || k < source.length()) ? source.substring(j, k) : source;
		}
		
		return source;
	}
	
	
	/******************************************************************************
	 * Joins <code>segments</code> with <code>delimiter</code> removing all
	 * instances of the <code>delimiter</code> at the start and end of each segment (if applicable).
	 * 
	 * @param delimiter
	 * @param segments
	 * @return
	 ******************************************************************************/
	public static String join(char delimiter, String... segments) {
		StringBuilder builder = new StringBuilder();
		if (segments != null && segments.length > 0) {
			for (String seg : segments) {
				// Null segments are skipped without adding a delimiter.
				if (seg != null) {
					if (builder.length() > 0) {
						builder.append(delimiter);
					}
					// Each segment is stripped of the delimiter at both ends before joining, so
					// join('/', "a/", "/b") gives "a/b"; a segment that trims to empty still adds
					// a delimiter, giving "a//b" for ("a", "/", "b").
					builder.append(trimChar(delimiter, seg));
				}
			}
		}

		return builder.toString();
	}
	
	
	
	/******************************************************************************
	 * Concatenates all <code>items</code> into a string. 
	 * 
	 * String.valueOf will be used on all members of <code>items</code> so be aware of relative run times.
	 * 
	 * An optimization is built in so that if <code>items</code> is length 1, String.valueOf(items[0]) is returned
	 * instead.
	 * 
	 * @param items
	 * @return
	 ******************************************************************************/
	@SafeVarargs
	public static <R> String concat(R... items) {
		// A single item is converted directly; null items is passed on to toBuilder.
		if (items != null && items.length == 1) {
			return String.valueOf(items[0]);
		}
		
		// Null items reach Arrays.asList, which throws NullPointerException.
		return toBuilder(items).toString();
	}
	
	
	/******************************************************************************
	 * Creates a <code>StringBuilder</code> instance using <code>items</code>.
	 * <br><br>
	 * See {@link #concat(Object...)} for further details.
	 * 
	 * @param items
	 * @return
	 ******************************************************************************/
	public static <R> StringBuilder toBuilder(R... items) {
		return toBuilder(Arrays.asList(items));
	}
	
	
	/******************************************************************************
	 * Appends all <code>items</code> to the underlying builder.
	 * 
	 * See {@link #concat(Object...)} for further details.
	 * 
	 * @param builder
	 * @param items
	 ******************************************************************************/
	public static <R> void appendAll(StringBuilder builder, R... items) {
		appendAll(builder, Arrays.asList(items));
	}
	
	
	/******************************************************************************
	 * Creates a <code>StringBuilder</code> instance using <code>items</code>.
	 * <br><br>
	 * See {@link #concat(Object...)} for further details.
	 * 
	 * @param items
	 * @return
	 ******************************************************************************/
	public static <R> StringBuilder toBuilder(Iterable<R> items) {
		StringBuilder builder = new StringBuilder();
		appendAll(builder, items);
		
		return builder;
	}
	
	
	
	
	/******************************************************************************
	 * Appends all <code>items</code> to the underlying builder.
	 * 
	 * See {@link #concat(Object...)} for further details.
	 * 
	 * @param builder
	 * @param items
	 ******************************************************************************/
	public static <R> void appendAll(StringBuilder builder, Iterable<R> items) {
		for (R item : items) {
			// StringBuilder.append(Object) writes "null" for null items.
			builder.append(item);
		}
	}
	
	
	
	/******************************************************************************
	 * Convenience method for returning <code>text</code> with "_" and <code>suffix</code> inserted
	 * between the prefix and extension, or <code>suffix</code> appended after the entire <code>text</code>
	 * if no extension found.
	 * <br><br>
	 * Example:
	 * <pre>
	 * 	String myText = "test.txt";
	 *  String result = suffixBeforeExtension(myText, "dude");
	 *  
	 *  result would be = "test_dude.txt"
	 * </pre>
	 * 
	 * @param text
	 * @param suffix
	 * @return
	 ******************************************************************************/
	public static String suffixBeforeExtension(String text, String suffix) {
		// The last dot counts as the extension start, so "a.tar.gz" with "x" gives "a.tar_x.gz"; a
		// dot inside a directory name is matched too.
		int ext_dot_ndx = text.lastIndexOf(".");
		if (ext_dot_ndx != -1) {
			return new StringBuilder(text.substring(0, ext_dot_ndx))
				.append("_")
				.append(suffix)
				.append(text.substring(ext_dot_ndx))
				.toString();
		} else {
			// Without an extension no "_" is inserted, so "test" with "dude" gives "testdude".
			return text + suffix;
		}
	}
}
