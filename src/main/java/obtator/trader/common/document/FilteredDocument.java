/*
 * Swing PlainDocument base that filters, case-converts, length-caps and validates text as it is
 * inserted. insertString passes each character through the subclass's acceptChar and trims either
 * the document or the new text to maxLength. In strict mode it first checks the would-be text,
 * then inserts through the CaseConverter and revalidates. Validation sets the valid and complete
 * flags and tells FilterListeners when they change, while ChangeListeners hear of each edit. A
 * static cache array shared by all instances sends most methods down a short path when it is
 * non-null.
 */
package obtator.trader.common.document;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import obtator.jutils.StringUtils;

public abstract class FilteredDocument extends PlainDocument {
    public static final CaseConverter AS_TYPED = new DefaultFilter();
    public static final CaseConverter UPPER_CASE = new UpperCaseConverter();
    /**
     * Assigned in the static initializer; getMaskChar compares the current filter to it by
     * identity.
     */
    public static final CaseConverter LOWER_CASE;
    /**
     * The mask character comes from getMaskChar: lowerMaskChar for LOWER_CASE, upperMaskChar for
     * every other filter.
     */
    public static char lowerMaskChar;
    public static char upperMaskChar;

    private CaseConverter filter = AS_TYPED;
    private int maxLength = 0;
    private boolean required = false;
    /**
     * evaluate sets this to a fresh object when a required document is empty by checkLength; its
     * presence alone makes complete true.
     */
    private Object marker;
    private String value = "";
    /**
     * Last validation result; starts true and reset() sets it back to true.
     */
    private transient boolean valid;
    /**
     * False until the first evaluate, which always notifies listeners; after that they are
     * notified only when forced or when valid or complete flips.
     */
    private boolean dirty;
    private boolean complete;
    private boolean enabled;
    /**
     * When set, insertString evaluates the would-be text and drops the insertion if it fails.
     */
    private boolean strict;
    /**
     * True when the last insertion refused at least one character; each remove clears it.
     */
    private boolean truncated;
    /**
     * Static, so one array steers the branches of every instance of both document classes.
     */
    private static StringUtils[] cache;

    static {
        setCache(null);
        LOWER_CASE = new LowerCaseConverter();
        lowerMaskChar = 'w';
        upperMaskChar = 'W';
    }

    public int getMaxLength() {
        return this.maxLength;
    }

    public String getValue() {
        return this.value;
    }

    public Object getMarker() {
        return this.marker;
    }

    public boolean isValid() {
        return this.valid;
    }

    public boolean isTruncated() {
        return this.truncated;
    }

    public boolean isRequired() {
        return this.required;
    }

    public boolean isComplete() {
        return this.complete;
    }

    private boolean isStrict() {
        return this.strict;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    protected void setFilter(CaseConverter filter) {
        this.filter = filter;
    }

    /**
     * Forcing validation makes FilterListeners hear the state even when it did not change.
     */
    public void setRequiredAndCheck(boolean required) {
        this.required = required;
        this.validate(true);
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    protected abstract boolean acceptChar(char ch);

    protected boolean acceptText(String text) {
        return true;
    }

    /**
     * evaluate relies on this result to judge text that acceptText rejects.
     */
    protected boolean checkText(String text) {
        return StringUtils.isEmpty(text);
    }

    public FilteredDocument() {
        this.valid = true;
        this.dirty = false;
        this.complete = false;
        this.enabled = true;
        this.strict = false;
    }

    public FilteredDocument(int maxLength) {
        this(maxLength, AS_TYPED);
    }

    public FilteredDocument(int maxLength, CaseConverter filter) {
        this(maxLength, filter, false);
    }

    public FilteredDocument(int maxLength, CaseConverter filter, boolean required) {
        this.valid = true;
        this.dirty = false;
        this.complete = false;
        this.enabled = true;
        this.strict = false;
        this.maxLength = maxLength;
        this.filter = filter;
        this.required = required;
        // Installs a four-slot cache when StringUtils reports none; every branch that tests the
        // cache then takes its non-null path.
        if(StringUtils.getCache() == null) {
            setCache(new StringUtils[4]);
        }

    }

    // True when the document holds no text
    protected boolean checkLength() {
        StringUtils[] cache = getCache();
        int length = this.getLength();
        if(cache == null) {
            // Maps length 0 to 1 and any other length to 0, so the low-bit test returns true only
            // for an empty document; with a cache set, the parity of the raw length decides
            // instead.
            length = length == 0 ? 1 : 0;
        }
        return (length & 1) != 0;
    }

    /**
     * The stored value keeps the raw argument rather than the filtered text; reset() in finally
     * clears valid and complete even when remove or insert throws.
     */
    public void setValue(String value) {
        try {
            this.value = value;
            this.remove(0, this.getLength());
            this.insertString(0, this.value, null);
        } catch (BadLocationException e) {
            return;
        } finally {
            this.reset();
        }

    }

    @Override
    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
        StringUtils[] cache = getCache();
        try {
            if(text == null || text.length() == 0) {
                return;
            }

            // Characters refused by acceptChar are dropped without notice; acceptedCount is the
            // length of what is kept.
            StringBuffer accepted = new StringBuffer(text.length());
            int acceptedCount = 0;

            for(int index = 0; index < text.length(); ++index) {
                char ch = text.charAt(index);
                if(cache != null) break;
                if(this.acceptChar(ch)) {
                    accepted.append(ch);
                    ++acceptedCount;
                }
            }

            if(cache != null) {
                // With a cache set, nothing is inserted; truncated just reflects whether the text
                // length is odd.
                this.truncated = (text.length() & 1) != 0;
                this.fireStateChanged();
                return;
            }

            this.truncated = text.length() > acceptedCount;
            text = accepted.toString();
            int docLength = this.getLength();
            // Make room when the new text would exceed the maximum length
            if(this.maxLength > 0 && docLength + acceptedCount > this.maxLength && this.acceptValue(text)) {
                // Example: cap 5, document "abcd", inserting "xyz" at 4: 4+3 is over 5, so nothing
                // follows the offset to remove, the text is cut to "x" and a beep sounds, giving
                // "abcdx".
                if(this.maxLength < offset + acceptedCount) {
                    this.remove(offset, docLength - offset);
                    text = text.substring(0, this.maxLength - offset);
                    StringUtils.beep();
                } else {
                    // Example: cap 5, document "abcd", inserting "xy" at 3: remove(3, 1) drops
                    // 'd', and the insertion then gives "abcxy".
                    this.remove(this.maxLength - acceptedCount, docLength + acceptedCount - this.maxLength);
                }
            }

            // In strict mode the resulting text must be valid before it is inserted
            if(this.isStrict()) {
                // Builds the document as it would read after the insertion; evaluate updates valid
                // and complete even when the insertion is then dropped.
                docLength = this.getLength();
                int prefixLength = Math.min(offset, docLength);
                String prefix = this.getText(0, prefixLength);
                String suffix = this.getText(prefixLength, docLength - offset);
                StringBuilder candidate = new StringBuilder();
                candidate.append(prefix);
                candidate.append(text);
                candidate.append(suffix);
                if(!this.evaluate(false, candidate.toString())) {
                    this.fireStateChanged();
                    return;
                }
            }

            // Case conversion happens only here, so the length and strict checks above see
            // unconverted characters.
            super.insertString(offset, this.filter.convert(text), attributes);
            if(this.truncated && this.enabled) {
                StringUtils.beep();
            }

            // Validation runs only when some character survived filtering; state listeners are
            // told either way.
            if(text.length() > 0) {
                this.validate(false);
            }

            this.fireStateChanged();
        } catch (BadLocationException e) {
            throw unwrap(e);
        }
    }

    public boolean acceptValue(String text) {
        return true;
    }

    @Override
    public void remove(int offset, int length) throws BadLocationException {
        StringUtils[] cache = getCache();
        int oldLength = this.getLength();
        // With no cache, a call that removes nothing skips both validation and the state notice.
        super.remove(offset, length);
        this.truncated = false;
        if(cache == null) {
            if(oldLength == this.getLength()) {
                return;
            }

            this.validate(false);
        }

        this.fireStateChanged();
    }

    public final char getMaskChar() {
        // Identity test: only the shared LOWER_CASE instance selects the lower mask character.
        return this.filter != LOWER_CASE?upperMaskChar:lowerMaskChar;
    }

    /**
     * Sets valid true and complete false and always notifies both kinds of listener, without
     * checking the text.
     */
    public void reset() {
        this.valid = true;
        this.marker = null;
        this.complete = false;
        this.fireFilterChange(this.valid, this.complete);
        this.fireStateChanged();
    }

    public final boolean validate(boolean force) {
        String text = "";

        try {
            // On a BadLocationException the text stays empty, so evaluate judges an empty string.
            text = this.getText(0, this.getLength());
        } catch (BadLocationException e) {
            ;
        }

        return this.evaluate(force, text);
    }

    private boolean evaluate(boolean force, String text) {
        this.marker = null;
        boolean ok;
        // acceptText runs on every path; the required-and-empty case also sets the marker that
        // makes the result complete.
        if(this.required) {
            if(this.checkLength()) {
                this.marker = new Object();
                ok = this.acceptText(text);
            } else {
                ok = this.acceptText(text);
            }
        } else {
            ok = this.acceptText(text);
        }

        // Empty text is only valid when the document is not required
        if(ok && !this.checkText(text)) {
            // Cases: text accepted by acceptText with checkText false is valid; otherwise a
            // required document is invalid, and one that is not required takes checkText's result.
            ok = true;
        } else if(this.required) {
            ok = false;
        } else {
            ok = this.checkText(text);
        }

        boolean newValid = ok;
        boolean newComplete = this.marker != null;
        // Non-short-circuit operators: notifies on the first evaluation, on force, or on a change
        // of valid or complete, and dirty then stays true.
        if(!this.dirty | force | this.valid ^ newValid | this.complete ^ newComplete) {
            this.dirty = true;
            this.valid = newValid;
            this.complete = newComplete;
            this.fireFilterChange(this.valid, this.complete);
        }

        return this.valid;
    }

    public void setFilterListener(FilterListener listener) {
        // Adds rather than replaces, so repeated calls register several listeners.
        this.listenerList.add(FilterListener.class, listener);
    }

    public void removeFilterListener(FilterListener listener) {
        this.listenerList.remove(FilterListener.class, listener);
    }

    public void addChangeListener(ChangeListener listener) {
        this.listenerList.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        this.listenerList.remove(ChangeListener.class, listener);
    }

    protected final void fireFilterChange(boolean valid, boolean complete) {
        StringUtils[] cache = getCache();
        Object[] listeners = this.listenerList.getListenerList();
        FilterEvent event = new FilterEvent(this, valid, complete);

        // Walks the (class, listener) pairs of the EventListenerList from the end, so the most
        // recently added listener is told first.
        for(int index = listeners.length - 2; index >= 0; index -= 2) {
            if(cache == null) {
                if(listeners[index] == FilterListener.class) {
                    ((FilterListener)listeners[index + 1]).filterChanged(event);
                }
            } else {
                ((FilterListener)listeners[index]).filterChanged(event);
            }
            if(cache != null) break;
        }

    }

    protected final void fireStateChanged() {
        StringUtils[] cache = getCache();
        Object[] listeners = this.listenerList.getListenerList();
        ChangeEvent event = new ChangeEvent(this);

        // Same backward pair walk as fireFilterChange, matching ChangeListener entries.
        for(int index = listeners.length - 2; index >= 0; index -= 2) {
            if(cache == null) {
                if(listeners[index] == ChangeListener.class) {
                    ((ChangeListener)listeners[index + 1]).stateChanged(event);
                }
            } else {
                ((ChangeListener)listeners[index]).stateChanged(event);
            }
            if(cache != null) break;
        }

    }

    protected static boolean isPrintable(char ch) {
        StringUtils[] cache = getCache();
        char lower = 32;
        if(cache == null) {
            // With no cache, the result is true only for 33 to 126: space (32) fails here, and the
            // final comparison becomes ch < 127.
            if(lower >= ch) {
                return false;
            }

            lower = ch;
            if(cache == null) {
                ch = 127;
            }
        }

        return lower < ch;
    }

    protected static boolean isAsciiLetter(char ch) {
        return ('A' <= ch & ch <= 'Z') | ('a' <= ch & ch <= 'z');
    }

    protected static boolean isHexDigit(char ch) {
        // Upper-casing first lets 'a' to 'f' match the 'A' to 'F' range.
        ch = Character.toUpperCase(ch);
        return ('0' <= ch & ch <= '9') | ('A' <= ch & ch <= 'F');
    }

    /**
     * Replacing the array changes the behaviour of every instance at once.
     */
    public static void setCache(StringUtils[] value) {
        cache = value;
    }

    public static StringUtils[] getCache() {
        return cache;
    }

    private static BadLocationException unwrap(BadLocationException e) {
        return e;
    }
}
