/*
 * Carries what is known about one session's disconnection: the session and endpoint, the reason,
 * an optional system message and exception, and whether the socket should stay open. Each shorter
 * constructor fills the parts it lacks with null or false and passes on to the six-argument one.
 * timeoutMs and reconnecting have setters and are the only values changed after construction.
 */
package obtator.jconnection;

public class DisconnectDetails {
   private final int sessionId;
   private final Endpoint endPoint;
   private final DisconnectReason reason;
   private final Exception cause;
   private boolean keepSocketOpen;
   private final String systemMessage;
   /**
    * Stays 0 until setTimeoutMs is called, since no constructor sets it.
    */
   private long timeoutMs;
   /**
    * Stays false until setReconnecting(true), since no constructor sets it.
    */
   private boolean reconnecting;

   public int getSessionId() {
      return this.sessionId;
   }

   public Endpoint getEndPoint() {
      return this.endPoint;
   }

   public DisconnectReason getReason() {
      return this.reason;
   }

   public String getSystemMessage() {
      return this.systemMessage;
   }

   public Exception getCause() {
      return this.cause;
   }

   public boolean isKeepSocketOpen() {
      return this.keepSocketOpen;
   }

   public long getTimeoutMs() {
      return this.timeoutMs;
   }

   public boolean isReconnecting() {
      return this.reconnecting;
   }

   public void setTimeoutMs(long timeoutMs) {
      this.timeoutMs = timeoutMs;
   }

   public void setReconnecting(boolean reconnecting) {
      this.reconnecting = reconnecting;
   }

   public DisconnectDetails(int sessionId, Endpoint endPoint, DisconnectReason reason) {
      this(sessionId, endPoint, reason, false);
   }

   public DisconnectDetails(int sessionId, Endpoint endPoint, DisconnectReason reason, boolean keepSocketOpen) {
      this(sessionId, endPoint, reason, null, null, keepSocketOpen);
   }

   public DisconnectDetails(int sessionId, Endpoint endPoint, DisconnectReason reason, String systemMessage) {
      this(sessionId, endPoint, reason, systemMessage, null, false);
   }

   /**
    * Used when only an exception is known: systemMessage is null and keepSocketOpen is false.
    */
   public DisconnectDetails(int sessionId, Endpoint endPoint, DisconnectReason reason, Exception cause) {
      this(sessionId, endPoint, reason, null, cause, false);
   }

   public DisconnectDetails(int sessionId, Endpoint endPoint, DisconnectReason reason, String systemMessage, Exception cause) {
      this(sessionId, endPoint, reason, systemMessage, cause, false);
   }

   /**
    * The one constructor that assigns the fields; every other constructor ends here.
    */
   public DisconnectDetails(int sessionId, Endpoint endPoint, DisconnectReason reason, String systemMessage, Exception cause, boolean keepSocketOpen) {
      this.sessionId = sessionId;
      this.endPoint = endPoint;
      this.reason = reason;
      this.cause = cause;
      this.systemMessage = systemMessage;
      this.keepSocketOpen = keepSocketOpen;
   }

   /**
    * Lists only the constructor-set fields and leaves out timeoutMs and reconnecting, so two
    * details that differ only in those print the same.
    */
   @Override
   public String toString() {
      // 200 is only the starting capacity; a long message or cause text makes the builder grow.
      StringBuilder builder = new StringBuilder(200);
      builder.append("DisconnectDetails[");
      builder.append("sessionID=");
      builder.append(this.sessionId);
      builder.append(",endPoint=");
      builder.append(this.endPoint);
      builder.append(",reason=");
      builder.append(this.reason);
      builder.append(",cause=");
      builder.append(this.cause);
      builder.append(",systemMessage=");
      builder.append(this.systemMessage);
      builder.append(",keepSocketOpen=");
      builder.append(this.keepSocketOpen);
      builder.append("]");
      return builder.toString();
   }
}
