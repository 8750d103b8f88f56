/*
 * On an authentication timeout, disconnects with reason NO_AUTH_RESPONSE, using the session id the
 * connection holds at the moment the timeout fires.
 */
package obtator.jconnection;

import obtator.jauthentication.TimeoutListener;

class TimeoutDisconnector implements TimeoutListener
{
  final JTSAuthConnection conn;

  TimeoutDisconnector(JTSAuthConnection conn)
  {
    this.conn = conn;
  }

  @Override
  public void onTimeout()
  {
    conn.disconnect(
      conn.getSessionId(), 
      DisconnectReason.NO_AUTH_RESPONSE);
  }
}
