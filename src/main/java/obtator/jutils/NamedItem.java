/*
 * Contract for objects that can return a text description of themselves.
 */
package obtator.jutils;

public interface NamedItem {
    String describe();
}
