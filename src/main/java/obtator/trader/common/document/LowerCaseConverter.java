package obtator.trader.common.document;

/**
 * Inserts the text in lower case.
 */
class LowerCaseConverter implements CaseConverter {

    @Override
    public String convert(String text) {
        return text.toLowerCase();
    }
}
