package obtator.jtscomponents.plaf;

/**
 * Parameter type that marks the package-private constructors of the list renderers.
 */
final class ThemeAccess {
    private ThemeAccess() {
    }
}
