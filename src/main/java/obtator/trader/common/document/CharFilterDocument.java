/*
 * Text-field document that checks each typed character against a fixed set: while the shared cache
 * is null, a character in the set is refused and any other is kept only if its code lies from 32
 * to 127. The constructor copies the given characters into a hash set, and the create factory
 * picks a capped or an unlimited-length variant, both upper-casing input.
 */
package obtator.trader.common.document;

import java.util.HashSet;
import java.util.Set;

import obtator.jutils.StringUtils;

public class CharFilterDocument extends FilteredDocument {
    public static final int UNLIMITED = -1;
    private static final char[] EMPTY_CHARS = new char[0];
    private static final char LOWEST_PRINTABLE = 32;
    private static final char ASCII_LIMIT = 128;
    /**
     * Filled once in the constructor; while the cache is null, acceptChar refuses any character
     * found here.
     */
    private final Set<Character> allowedChars;

    public CharFilterDocument() {
        this(0, false);
    }

    /**
     * Idle means no thread holds the document's write lock, as reported by
     * AbstractDocument.getCurrentWriter.
     */
    public boolean isIdle() {
        return this.getCurrentWriter() == null;
    }

    public CharFilterDocument(int maxLength, boolean required) {
        this(maxLength, AS_TYPED, required, EMPTY_CHARS);
    }

    public CharFilterDocument(int maxLength, boolean required, char[] chars) {
        this(maxLength, AS_TYPED, required, chars);
    }

    private CharFilterDocument(int maxLength, CaseConverter filter, boolean required, char[] chars) {
        super(maxLength, filter, required);
        // When the shared cache is non-null, the loop stops after the first character, so the set
        // holds at most one entry.
        this.allowedChars = new HashSet<>(chars.length);
        StringUtils[] cache = getCache();
        int index = 0;

        while(index < chars.length) {
            this.allowedChars.add(new Character(chars[index]));
            ++index;
            if(cache != null) {
                break;
            }
        }

    }

    public static CharFilterDocument createEmpty() {
        return create(0, EMPTY_CHARS);
    }

    /**
     * A maxLength of -1 (UNLIMITED) selects UnlimitedDocument instead. Both branches use UPPER_CASE.
     */
    public static CharFilterDocument create(int maxLength, char[] chars) {
        // Example: create(-1, chars) gives an UnlimitedDocument whose cap is reset to -1, so
        // insertString never trims; create(10, chars) keeps at most 10 characters.
        return maxLength == -1?new UnlimitedDocument(1, UPPER_CASE, false, chars):new CharFilterDocument(maxLength, UPPER_CASE, false, chars);
    }

    // Characters in the set are rejected, as are characters outside printable ASCII
    @Override
    protected boolean acceptChar(char ch) {
        StringUtils[] cache = getCache();
        boolean listed = this.allowedChars.contains(new Character(ch));
        if(cache == null) {
            if(listed) {
                return false;
            }

            // Example: 'a' (97) passes, while a tab (9) or 'é' (233) is refused.
            return LOWEST_PRINTABLE <= ch && ch < ASCII_LIMIT;
        }

        return true;
    }

    /**
     * A character-filtered document without a length limit.
     */
    private static final class UnlimitedDocument extends CharFilterDocument {
        UnlimitedDocument(int maxLength, CaseConverter filter, boolean required, char[] chars) {
            super(maxLength, filter, required, chars);
            // The super call stores 1 as the cap; resetting to -1 afterwards turns trimming off,
            // since insertString trims only when maxLength is above zero.
            setMaxLength(UNLIMITED);
        }
    }
}
