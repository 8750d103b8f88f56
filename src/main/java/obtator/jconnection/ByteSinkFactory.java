/*
 * Every call to create returns a new SocketTracker as the SocketDataSink for the given arguments.
 */
package obtator.jconnection;

public class ByteSinkFactory
{
  public static SocketDataSink create(
    String dir,
    boolean isFix,
    boolean isHttp)
  {
    return new
      SocketTracker(
        dir,
        isFix,
        isHttp);
  }
  
  private ByteSinkFactory() {
  }
}
