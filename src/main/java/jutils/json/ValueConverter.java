package jutils.json;

import java.util.function.Function;

/**
 * Converts a string to a value.
 *
 * Use, for example, as <code>Object o = converter.apply("true")</code>
 *
 */
@FunctionalInterface
interface ValueConverter extends Function<String, Object>
{
}
