package obtator.jconnection.service;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.AppLog;
import obtator.jutils.OffsetCalendar;
import obtator.jutils.FileAccessor;
import obtator.jutils.FileUtils;
import obtator.jutils.StringUtils;

public abstract class AbstractServiceLogger {
  /** Logger. */
  private static final Logger logger =
      LogManager.getLogger(AbstractServiceLogger.class);

  /** Incoming service file name. */
  public static final String SVC_IN_FILE = "svcIn.t";

  /** Outgoing service file name. */
  public static final String SVC_OUT_FILE = "svcOut.t";

  /** Incoming SSO file name. */
  public static final String SSO_IN_FILE = "ssoIn.t";

  /** Outgoing SSO file name. */
  public static final String SSO_OUT_FILE = "ssoOut.t";

  /** Incoming service file prefix. */
  public static final String SVC_IN_PREFIX = "svc_in";

  /** Outgoing service file prefix. */
  public static final String SVC_OUT_PREFIX = "svc_out";

  /** Outgoing service log file path. */
  protected static String svcOutDir;

  /** Incoming service log file path. */
  protected static String svcInDir;

  /** SSO input path. */
  public static String ssoInPath;

  /** SSO output path. */
  public static String ssoOutPath;

  /** Shared array; most operations do their full work only while it is set. */
  private static StringUtils[] sinks = new StringUtils[4];

  protected AbstractServiceLogger() {
  }

  /**
   * @return prefix as bytes
   */
  abstract protected byte[] getPrefixBytes();

  /**
   * @return whether logging enabled
   */
  abstract public boolean isEnabled();

  /**
   * Set outgoing service log file path.
   * @param svcOutDir path to file
   */
  public static void setSvcOutDir(String svcOutDir) {
    AbstractServiceLogger.svcOutDir = svcOutDir;
  }

  /**
   * Set incoming service log file path.
   * @param svcInDir path to file
   */
  public static void setSvcInDir(String svcInDir) {
    AbstractServiceLogger.svcInDir = svcInDir;
  }

  /**
   * Initializes files of service data log.
   * @param dir directory in where to create
   */
  public static void initializeFiles(String dir) {
    initializeSvcFiles(dir, null);
  }

  /**
   * Initializes files of service data log, deleting existing ones.
   * @param dir directory in where to create
   * @param account account name prepended to file name
   */
  public static void initializeSvcFiles(String dir, String account) {
    // The sinks array gates the full path building. With no sinks, the incoming path stays the raw
    // account value, and a null account is not replaced by "".
    StringUtils[] sinks = getSinks();
    String svcInFile = account;
    if (sinks != null) {
      if (account == null) {
        account = "";
      }
      // Example: account "acct1" in dir D gives D/acct1svcIn.t. A null account gives D/svcIn.t.
      svcInFile = AppLog.resolvePath(dir, account + SVC_IN_FILE);
    }
    String svcOutFile = AppLog.resolvePath(dir, account + SVC_OUT_FILE);

    boolean exists = FileUtils.exists(svcInFile);
    // With no sinks, only the incoming file's existence test is reused to decide whether the
    // outgoing file is deleted.
    if (sinks != null) {
      if (exists) {
        FileUtils.delete(svcInFile);
      }
      exists = FileUtils.exists(svcOutFile);
    }
    if (exists) {
      FileUtils.delete(svcOutFile);
    }

    setSvcInDir(svcInFile);
    setSvcOutDir(svcOutFile);
    // After the first initialization the sinks array is set, so later calls take the full path.
    if (StringUtils.getSinks() == null) {
      setSinks(new StringUtils[5]);
    }
  }

  /**
   * Initializes files of single sign on log, deleting existing ones.
   * @param dir directory in where to create
   * @param account account name prepended to file name
   */
  public static void initializeSsoFiles(String dir, String account) {
    StringUtils[] stringUtils = getSinks();
    String ssoInPathValue = account;
    // This follows the same sinks-gated rules as initializeSvcFiles, but uses SSO file names.
    if (stringUtils != null) {
      if (account == null) {
        account = "";
      }
      ssoInPathValue = AppLog.resolvePath(dir, account + SSO_IN_FILE);
    }
    String ssoOutPathValue = AppLog.resolvePath(dir, account + SSO_OUT_FILE);

    boolean exists = FileUtils.exists(ssoInPathValue);
    if (stringUtils != null) {
      if (exists) {
        FileUtils.delete(ssoInPathValue);
      }
      exists = FileUtils.exists(ssoOutPathValue);
    }
    if (exists) {
      FileUtils.delete(ssoOutPathValue);
    }

    ssoInPath = ssoInPathValue;
    ssoOutPath = ssoOutPathValue;
    if (stringUtils == null) {
      StringUtils.setSinks(new StringUtils[5]);
    }
  }

  /**
   * Converts object to array of bytes.
   * @param obj object
   * @return array of bytes
   */
  protected byte[] toLogBytes(Object obj) {
    StringUtils[] sinks = getSinks();
    // Raw byte arrays are written as they are only while sinks is set. Otherwise obj.toString() is
    // used, so a null obj throws here.
    if (sinks != null && obj instanceof byte[]) {
      byte[] byteArray = (byte[]) obj;
      return byteArray;
    } else {
      return obj.toString().getBytes();
    }
  }

  /**
   * Formats array of bytes.
   * @param bytes array of bytes
   * @return formatted array
   */
  protected byte[] formatByteArray(byte[] bytes) {
    StringBuilder builder = new StringBuilder();
    StringUtils[] sinks = getSinks();
    builder.append("ByteArray[");
    // When sinks is null, the loop stops before the first element and no closing bracket is added.
    // For example, {1,2} gives "ByteArray[" instead of "ByteArray[1 2]".
    for (int index = 0;; ++index) {
      if (index >= bytes.length) {
        builder.append("]");
        break;
      }
      if (sinks == null) {
        break;
      }
      if (index != 0) {
        builder.append(" ");
      }
      builder.append(bytes[index]);
    }
    return builder.toString().getBytes();
  }

  /**
   * Writes information in file using synchronization.
   * @param filePath path to file
   * @param dataFile file
   * @param msgLabel label
   * @param logObj object with information
   */
  protected void writeLog(
      String filePath,
      String dataFile,
      String msgLabel,
      Object logObj) {
    if (isEnabled() && (dataFile != null)) {
      writeLogFile(filePath, dataFile, getPrefixBytes(), msgLabel, logObj);
    }
  }

  /**
   * Writes information in file using synchronization.
   * @param filePath path to file
   * @param dataFile file
   * @param prefix prefix as bytes
   * @param msgType message type
   * @param logObj object with information
   */
  protected void writeLogFile(
      String filePath, String dataFile, byte[] prefix, String msgType, Object logObj) {
    StringUtils[] sinks = getSinks();
    // Interned file names give one lock object per distinct name, so writers to the same file from
    // different loggers do not interleave their lines. A null dataFile throws here.
    synchronized (dataFile.intern()) {
      StringUtils[] utils = sinks;
      try {
        OutputStream stream =
            FileAccessor.getInstance().openOutputStream(filePath, dataFile);
        stream.write(prefix);
        stream.write(OffsetCalendar.getCurrentTime().getBytes());
        stream.write(' ');
        // The prefix and time are always written, but the body and line end are written only
        // while sinks is set.
        if (utils != null) {
          if (msgType != null) {
            stream.write(msgType.getBytes());
          }
          stream.write(toLogBytes(logObj));
          stream.write(FileAccessor.getInstance().getLineSeparator().getBytes());
          stream.flush();
        }
      } catch (IOException e) {
        logger.error("Error: couldn't write log file - ", e);
        // After a write error the cached stream for this path is released, so the next write can
        // reopen it.
        FileAccessor.getInstance().release(filePath);
      }
    }
  }

  public static void setSinks(StringUtils[] sinks) {
    AbstractServiceLogger.sinks = sinks;
  }

  public static StringUtils[] getSinks() {
    return sinks;
  }
}
