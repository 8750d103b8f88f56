package obtator.jtscomponents;

/**
 * One answer of a choice (e.g. a button of a question dialog).
 */
public interface ChoiceItem {

    String getValue();
}
