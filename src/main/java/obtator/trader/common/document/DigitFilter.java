package obtator.trader.common.document;

/**
 * Accepts digits only, up to the given length (0 for no limit).
 */
public class DigitFilter extends FilteredDocument {

    public DigitFilter(boolean required) {
        this(0, required);
    }

    public DigitFilter(int maxLength, boolean required) {
        super(maxLength, AS_TYPED, required);
    }

    @Override
    protected boolean acceptChar(char ch) {
        return ch >= '0' && ch <= '9';
    }
}
