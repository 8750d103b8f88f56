package jutils;

/**
 * Marks a dialog of the application (as opposed to a message box).
 */
public interface AppDialog {
}
