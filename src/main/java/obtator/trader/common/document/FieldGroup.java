package obtator.trader.common.document;

/**
 * Marks a container whose fields and buttons belong together: leaving a field for a button of the
 * same group clicks it.
 */
public interface FieldGroup {
}
