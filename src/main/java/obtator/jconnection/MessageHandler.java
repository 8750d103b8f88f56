/*
 * Callbacks for a message UI: handleMessage returns a boolean verdict on a status code, and the
 * other methods deliver events, map or FIX messages, status codes and logins.
 */
package obtator.jconnection;

import java.util.Map;

import obtator.jclient.login.LoginConfig;
import obtator.jfix.FixMessage;

public interface MessageHandler
{
  boolean handleMessage(int statusCode, JTSAuthConnection connection,
      LoginConfig config);

  void onEvent(ConnectionToken token);

  void onMessage(int incomingMessageId, Map<?, ?> incomingMessage);

  void onFixMessage(int messageId, FixMessage msg);

  void onStatusCode(int statusCode);

  void onLogin(LoginConfig config);
}
