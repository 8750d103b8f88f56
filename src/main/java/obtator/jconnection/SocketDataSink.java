/*
 * Sink that receives socket byte chunks and can dump its tracking.
 */
package obtator.jconnection;

public interface SocketDataSink
{
  public static final int LIMIT = 10;
  public void onData(byte[] b, int length);
  public void dumpTracking();
}
