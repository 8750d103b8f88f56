package jutils.json;

/**
 * Marks a class whose fields {@link JsonBinder} fills from JSON object members of the same name.
 */
public interface JsonBean {
}
