package obtator.jutils.inputmethod;

/**
 * Marks the package constructors that {@link IndicatorFactory} uses; it has no instances.
 */
final class AccessMarker {
    private AccessMarker() {
    }
}
