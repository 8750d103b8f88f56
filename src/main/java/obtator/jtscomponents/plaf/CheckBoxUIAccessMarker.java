package obtator.jtscomponents.plaf;

/**
 * Parameter type that marks the package-private constructors the check box UI uses.
 */
final class CheckBoxUIAccessMarker {
    private CheckBoxUIAccessMarker() {
    }
}
