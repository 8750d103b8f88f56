package obtator.trader.common.document;

/**
 * Marks a component that takes focus from a field without counting as leaving it.
 */
public interface FieldContainer {
}
