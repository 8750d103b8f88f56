package mivalia;

/**
 * Marks a type whose name and members must keep their names, because they are reached by name
 * (reflection, look-and-feel class names, XML bindings).
 */
public interface DontObfuscate {
}
