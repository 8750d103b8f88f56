/*
 * Single-method contract reporting whether a login is ready; LoginSession inherits and redeclares
 * it.
 */
package obtator.jclient.login;

public interface ConfigurableLogin {
    boolean isReady();
}
