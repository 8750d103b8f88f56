/*
 * Holds one parsed NS message. parse splits the text at its first two ';' delimiters into a
 * version string and an integer message type, then wraps the rest in a DelimitedScanner that reads
 * the remaining fields. The raw frame, the full text, the delimiter and the offset of the second
 * delimiter are kept for the getters and for toString. Instances come only from parse, which
 * returns null on malformed input.
 */
package obtator.jauthentication;

import jfix.DelimitedScanner;

public class NsMessage {
  public RawFrame getRequest() {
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

  private final RawFrame request;
  private final String str;
  private final String delim;
  /**
   * Index in str of the delimiter that ends the type field, not the start of the remaining fields.
   */
  private final int pos;
  private final DelimitedScanner format;
  private final NsMessageType msgType;
  private String versionStr;

  private NsMessage(RawFrame request, String str, String delim, int pos, DelimitedScanner format, NsMessageType msgType, String versionStr) {
    this.request = request;
    this.str = str;
    this.delim = delim;
    this.pos = pos;
    this.format = format;
    this.msgType = msgType;
    this.versionStr = versionStr;
  }

  /**
   * Parses the text of one NS frame (after the 8-byte header): [prefix]version;type;fields...
   * A leading non-digit prefix such as "MISC" is dropped from the version. Returns null when the
   * text has no version or type.
   */
  public static NsMessage parse(RawFrame request, String str) {
    final String delim = ";";
    int versionEnd = str.indexOf(delim);
    if (versionEnd < 0) {
      return null;
    }
    int typeEnd = str.indexOf(delim, versionEnd + delim.length());
    if (typeEnd < 0) {
      return null;
    }
    String versionStr = str.substring(0, versionEnd);
    int digits = 0;
    // Leading non-digits are skipped, e.g. "MISC12;5;a;b" gives version "12", type 5 and a scanner
    // over "a;b"; an all-letter prefix leaves an empty version.
    while (digits < versionStr.length() && !Character.isDigit(versionStr.charAt(digits))) {
      digits++;
    }
    versionStr = versionStr.substring(digits);
    int type;
    try {
      // Whitespace around the type is trimmed, and a non-numeric type also makes the parse return
      // null.
      type = Integer.parseInt(str.substring(versionEnd + delim.length(), typeEnd).trim());
    } catch (NumberFormatException e) {
      return null;
    }
    DelimitedScanner format = new DelimitedScanner(str.substring(typeEnd + delim.length()), delim);
    return new NsMessage(request, str, delim, typeEnd, format, NsMessageType.fromValue(type), versionStr);
  }

  @Override
  public String toString() {
    return String.format("str=%s delim=%s pos=%s msgType=%s versionStr=%s", str, delim, pos, msgType, versionStr);
  }
}
