/*
 * Empty interface with no methods, usable only as a type tag.
 */
package obtator.jclient;

public interface EventMarker {}
