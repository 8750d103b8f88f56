package obtator.trader.common.document;

/**
 * Inserts the text in upper case.
 */
class UpperCaseConverter implements CaseConverter {

    @Override
    public String convert(String text) {
        return text.toUpperCase();
    }
}
