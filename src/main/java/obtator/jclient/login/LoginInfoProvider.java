/*
 * Single-method contract for anything that can hand out its LoginInfo.
 */
package obtator.jclient.login;

public interface LoginInfoProvider {
    LoginInfo getLoginInfo();
}
