/*
 * Turns a fired fuse into a broken-socket disconnect: onFuse reads the connection's peer when the
 * fuse fires and passes it to handleDisconnect with the stored session id and "recv: EOF".
 */
package obtator.jconnection;

import obtator.jutils.FuseHandler;
import obtator.jutils.FuseThread;

class EofDisconnector implements FuseHandler
{
  final JTSAuthConnection conn; 
  final int sessionId;

  EofDisconnector(JTSAuthConnection conn, int sessionId)
  {
    this.conn = conn;
    this.sessionId = sessionId;
  }

  @Override
  public void onFuse(FuseThread thread)
  {
    conn.handleDisconnect(
      new DisconnectDetails(
        sessionId,
        conn.getPeer(),
        DisconnectReason.DISCONNECT_ON_BROKEN_SOCKET, 
        "recv: EOF"));
  }
}
