package obtator.jtscomponents;

/**
 * Marks a component whose font the font-size changes leave alone.
 */
public interface ProtectedComponent {
}
