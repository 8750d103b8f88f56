package obtator.jtscomponents.plaf;

/**
 * Parameter type that marks the package-private constructors the radio button UI uses.
 */
final class RadioButtonUIAccessMarker {
    private RadioButtonUIAccessMarker() {
    }
}
