package obtator.jtscomponents.plaf;

/**
 * Customizations of the look and feel that a login window applies; this one keeps the theme as
 * installed.
 */
public class PlafCustomizer {
}
