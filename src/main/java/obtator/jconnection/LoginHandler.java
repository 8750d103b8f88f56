package obtator.jconnection;

import obtator.jclient.login.LoginSession;

/**
 * Supplies a fixed login session to the connection manager.
 */
class LoginHandler extends ConnectionManager {
   final LoginSession login;
   final AuthConnection connection;

   LoginHandler(AuthConnection connection, LoginSession login) {
      this.connection = connection;
      this.login = login;
   }

   @Override
   protected LoginSession getLogin() {
      return this.login;
   }
}
