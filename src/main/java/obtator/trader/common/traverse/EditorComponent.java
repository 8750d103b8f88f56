package obtator.trader.common.traverse;

/**
 * Marks an editor component (like a cell editor) that traversers skip.
 */
public interface EditorComponent {
}
