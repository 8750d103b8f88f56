package obtator.trader.common.document;

/**
 * Converts the text a filtered document inserts.
 */
public interface CaseConverter {

    String convert(String text);
}
