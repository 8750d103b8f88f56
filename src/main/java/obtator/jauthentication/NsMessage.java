package obtator.jauthentication;

import jfix.DelimitedScanner;

/**
 * All fields are final except versionStr, and nothing shown here changes it.
 */
public class NsMessage {
  public ErrorMessageKeys getRequest() {
    return request;
  }

  public String getStr() {
    return str;
  }

  public String getDelim() {
    return delim;
  }

  public int getPos() {
    return pos;
  }

  public DelimitedScanner getFormat() {
    return format;
  }

  public NsMessageType getMsgType() {
    return msgType;
  }

  public String getVersionStr() {
    return versionStr;
  }

  private final ErrorMessageKeys request;
  private final String str;
  private final String delim;
  private final int pos;
  private final DelimitedScanner format;
  private final NsMessageType msgType;
  private String versionStr;

  /**
   * The constructor is private, so instances come only from code inside this class.
   */
  private NsMessage(ErrorMessageKeys request, String str, String delim, int pos, DelimitedScanner format, NsMessageType msgType, String versionStr) {
    this.request = request;
    this.str = str;
    this.delim = delim;
    this.pos = pos;
    this.format = format;
    this.msgType = msgType;
    this.versionStr = versionStr;
  }

  @Override
  public String toString() {
    // request and format are left out; str is printed unmasked.
    return String.format("str=%s delim=%s pos=%s msgType=%s versionStr=%s", str, delim, pos, msgType, versionStr);
  }
}
