package obtator.jconnection;

import java.io.File;

/**
 * Stream request for incoming connection
 */
public interface StreamRequest
{
  /**
   * Stream name
   * 
   * @param name request file tag
   */
  void setName(String name);

  /**
   * Local file to use for request
   * 
   * @param f local file
   */
  void setFile(File f);
  

  /**
   * Search file by requested file name
   * @param tag requested file name
   * @return lookup result
   */
  String lookup(String tag);

  /** True when the service traffic is traced to the svc/sso log files. */
  boolean isTracing();
}
