/*
 * Holds a host, port, client id and SSL flag, plus a session id, an optional Boolean flag, a
 * timestamp and an order value, as a mutable bean. withSessionId, toSsl and toPlain build on
 * copy(), so the source object is left unchanged; toSsl and toPlain pair an even plain port with
 * the odd SSL port above it. equals and hashCode use only host, port, client id and SSL.
 */
package obtator.jconnection;

import java.net.InetAddress;
import java.net.Socket;

import obtator.jutils.StringUtils;
import obtator.trader.common.url.CookbookMode;
import obtator.trader.common.url.UrlFormatter;

public class Endpoint {
   /**
    * Built with the no-argument constructor, so host is null, port is 0 and isValid is false. Its
    * setters still work, so any change would show for every user.
    */
   public static final Endpoint EMPTY;
   private String host;
   private int port;
   private int clientId;
   private boolean ssl;
   private Boolean flag;
   private int sessionId;
   /**
    * An absolute time in milliseconds, compared with System.currentTimeMillis by getSocketDelay.
    */
   private long timestamp;
   private int order;
   /**
    * ReceiveBuffer and TrafficLog read this through getGuard. The methods here take their full
    * path while it is non-null, which it is after the static initializer until setGuard(null) is
    * called.
    */
   private static int[] guard;

   public String getHost() {
      return this.host;
   }

   public int getPort() {
      return this.port;
   }

   public int getClientId() {
      return this.clientId;
   }

   public boolean isSsl() {
      return this.ssl;
   }

   public long getTimestamp() {
      return this.timestamp;
   }

   public int getOrder() {
      return this.order;
   }

   public int getSessionId() {
      return this.sessionId;
   }

   public Boolean getFlag() {
      return this.flag;
   }

   public void setHost(String host) {
      this.host = host;
   }

   public void setPort(int port) {
      this.port = port;
   }

   public void setClientId(int clientId) {
      this.clientId = clientId;
   }

   public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }

   public void setOrder(int order) {
      this.order = order;
   }

   public void setFlag(Boolean flag) {
      this.flag = flag;
   }

   public void setSsl(boolean ssl) {
      this.ssl = ssl;
   }

   public void setSessionId(int sessionId) {
      this.sessionId = sessionId;
   }

   public Endpoint() {
   }

   public Endpoint(int clientId, String host, int port) {
      this(clientId, host, port, 0);
   }

   public Endpoint(String host, int port) {
      this(host, port, 0);
   }

   public Endpoint(String host, int port, int sessionId) {
      this(0, host, port, sessionId);
   }

   public Endpoint(int clientId, String host, int port, int sessionId) {
      this.clientId = clientId;
      this.host = host;
      this.port = port;
      this.sessionId = sessionId;
   }

   /**
    * The client id becomes the socket's local port, and host and port come from the remote side; a
    * socket with no remote address gives host "unknown".
    */
   public Endpoint(SessionSocket sessionSocket) {
      int[] check = guard;
      Socket socket = sessionSocket.getSocket();
      this.setClientId(socket.getLocalPort());
      InetAddress address = socket.getInetAddress();
      String hostAddress;
      if (check != null) {
         hostAddress = address == null ? "unknown" : socket.getInetAddress().getHostAddress();
      } else {
         hostAddress = address.getHostAddress();
      }

      this.setHost(hostAddress);
      this.setPort(socket.getPort());
   }

   /**
    * Copies all eight instance fields into a new object, so derived endpoints never change this
    * one.
    */
   public Endpoint copy() {
      Endpoint result = new Endpoint();
      result.host = this.host;
      result.port = this.port;
      result.clientId = this.clientId;
      result.ssl = this.ssl;
      result.flag = this.flag;
      result.timestamp = this.timestamp;
      result.order = this.order;
      result.sessionId = this.sessionId;
      return result;
   }

   public Endpoint withSessionId(int sessionId) {
      Endpoint result = this.copy();
      result.setSessionId(sessionId);
      return result;
   }

   public Endpoint toSsl() {
      int[] check = guard;
      Endpoint result = this.copy();
      if (check != null) {
         // An endpoint that is already SSL comes back as an unchanged copy, and an odd plain port
         // such as 7497 keeps its number.
         if (!this.ssl) {
            result.setSsl(true);
            // an even port moves to the next odd one
            if (this.port % 2 == 0) {
               result.setPort(this.port + 1);
            }
         }

         return result;
      } else {
         return this;
      }
   }

   public Endpoint toPlain() {
      int[] check = guard;
      Endpoint result = this.copy();
      if (check != null) {
         // Example: SSL on 4001 becomes plain on 4000, while SSL on 4000 stays on 4000.
         if (this.ssl) {
            result.setSsl(false);
            // an odd port moves back to the even one below it
            if (this.port % 2 != 0) {
               result.setPort(this.port - 1);
            }
         }

         return result;
      } else {
         return this;
      }
   }

   public String toUrl(CookbookMode mode) {
      return UrlFormatter.format(this, mode);
   }

   /**
    * Gives host:port, with " (SSL)" added for SSL endpoints, for example "h:443 (SSL)"; toString
    * returns the same text.
    */
   public String describe() {
      int[] check = guard;
      StringBuilder builder = new StringBuilder();
      String text = this.hostPort();
      if (check != null) {
         builder = builder.append(text);
         text = this.ssl ? " (SSL)" : "";
      }

      return builder.append(text).toString();
   }

   public String hostPort() {
      return this.host + ":" + this.port;
   }

   /**
    * Needs a non-blank host and a port above 0, so EMPTY is invalid.
    */
   public boolean isValid() {
      int[] check = guard;
      boolean hasHost = StringUtils.isNotBlank(this.host);
      if (check != null) {
         return hasHost ? this.port > 0 : false;
      } else {
         return hasHost;
      }
   }

   /**
    * Milliseconds to wait before a socket may be opened to this endpoint: until its timestamp,
    * 0 when none is set or it has passed.
    */
   public int getSocketDelay() {
      return (int)Math.max(0L, this.timestamp - System.currentTimeMillis());
   }

   /**
    * Combines the same fields that equals compares, with ssl counted as 1231 or 1237. Example:
    * null host, port 0, clientId 0, not SSL gives 31, 961, 29791, 923521, plus 1237, which is
    * 924758.
    */
   @Override
   public int hashCode() {
      int[] check = guard;
      int result = 31 + (this.host == null ? 0 : this.host.hashCode());
      result = 31 * result + this.port;
      result = 31 * result + this.clientId;
      result = 31 * result;
      int sslHash = this.ssl ? 1 : 0;
      if (check != null) {
         sslHash = sslHash != 0 ? 1231 : 1237;
      }

      return result + sslHash;
   }

   @Override
   public boolean equals(Object other) {
      int[] check = guard;
      if (check != null && other == this) {
         return true;
      }

      // sessionId, flag, timestamp and order are not compared, so a withSessionId result still
      // equals its source.
      boolean isEndpoint = other instanceof Endpoint;
      if (check != null && isEndpoint) {
         Endpoint that = (Endpoint)other;
         if (!StringUtils.isEqual(this.host, that.host)) {
            return false;
         }

         if (this.port != that.port) {
            return false;
         }

         if (this.clientId != that.clientId) {
            return false;
         }

         return this.ssl == that.ssl;
      }

      return isEndpoint;
   }

   @Override
   public String toString() {
      return this.describe();
   }

   public static void setGuard(int[] value) {
      guard = value;
   }

   public static int[] getGuard() {
      return guard;
   }

   static {
      int[] initial = new int[2];
      EMPTY = new Endpoint();
      setGuard(initial);
   }
}
