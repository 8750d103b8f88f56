/*
 * Package-private class with no members beyond the default constructor.
 */
package obtator.jclient;

class NullHelper {}
