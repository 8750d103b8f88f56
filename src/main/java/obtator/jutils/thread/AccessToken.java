/*
 * Empty marker type taken by ThreadCounter's package constructor, which accepts null.
 */
package obtator.jutils.thread;

class AccessToken {
}
