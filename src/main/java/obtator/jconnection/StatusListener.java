/*
 * Listener that can be enabled, started and fed named properties and events.
 */
package obtator.jconnection;

public interface StatusListener
{
  void setEnabled(boolean b);
  void start();
  void onProperty(String name, String value);
  void onEvent(String event);
}
