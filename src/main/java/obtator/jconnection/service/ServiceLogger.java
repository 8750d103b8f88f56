package obtator.jconnection.service;

import obtator.jconnection.Connection;
import obtator.jutils.StringUtils;

public class ServiceLogger extends AbstractServiceLogger {
  /** Alignment pad. */
  private static final int PAD_WIDTH = 10;

  /** Outgoing message prefix. */
  private static final String OUT_PREFIX = "svc_out";

  /** Incoming message prefix. */
  private static final String IN_PREFIX = "svc_in";

  private final Connection connection;
  private final String serviceName;
  private final String tag;
  private byte[] prefix;

  /**
   * Constructor.
   * @param connection connection
   * @param serviceName service name
   * @param tag tag
   */
  public ServiceLogger(final Connection connection, final String serviceName, final String tag) {
    this.connection = connection;
    this.serviceName = serviceName;
    this.tag = tag;

    // The service name is padded to 10 characters so that entries line up. For example, "ab" with
    // tag "t" gives "ab        |t: ".
    this.prefix = (StringUtils.padRight(this.serviceName, ' ', PAD_WIDTH) + "|" + this.tag
        + ": ").getBytes();
  }

  /**
   * Logs an incoming message.
   * @param data data
   */
  public void logIncoming(final String data) {
    if (!isEnabled()) {
      return;
    }
    // Incoming lines use the svcIn path set by initializeSvcFiles. The path stays null until that
    // method runs, and writeLogFile would then fail on the null lock.
    writeLogFile(IN_PREFIX, svcInDir, prefix, null, data);
  }

  /**
   * Logs an outgoing message.
   * @param data data
   */
  public void logOutgoing(final String data) {
    if (!isEnabled()) {
      return;
    }
    // This call goes straight to writeLogFile, so it applies here the isEnabled() tracing check
    // that writeLog applies.
    writeLogFile(OUT_PREFIX, svcOutDir, prefix, null, data);
  }

  @Override
  protected byte[] getPrefixBytes() {
    return prefix;
  }

  @Override
  public boolean isEnabled() {
    return this.connection.getConfig().isTracing();
  }
}
