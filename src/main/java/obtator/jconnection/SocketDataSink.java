package obtator.jconnection;

public interface SocketDataSink
{
  public static final int LIMIT = 10;
  /**
   * Takes an explicit length, so callers can pass a partly filled buffer.
   */
  public void write(byte[] b, int length);
  public void flush();
}
