/*
 * Adapts a connection and a login session to ConnectionManager: getLogin returns the session given
 * at construction, and getSettings reads the connection's params on each call.
 */
package obtator.jconnection;

import obtator.trader.common.url.ConnectionUrlSettings;

import obtator.jclient.login.LoginSession;

class LoginHandler extends ConnectionManager {
   final LoginSession login;
   final JTSAuthConnection connection;

   LoginHandler(JTSAuthConnection connection, LoginSession login) {
      this.connection = connection;
      this.login = login;
   }

   @Override
   protected LoginSession getLogin() {
      return this.login;
   }

   @Override
   protected ConnectionUrlSettings getSettings() {
      return this.connection.getParams();
   }
}
