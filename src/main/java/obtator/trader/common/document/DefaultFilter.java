package obtator.trader.common.document;

/**
 * Inserts the text as typed.
 */
class DefaultFilter implements CaseConverter {

    @Override
    public String convert(String text) {
        return text;
    }
}
