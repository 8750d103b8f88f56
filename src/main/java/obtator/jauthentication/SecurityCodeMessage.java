/*
 * Carries the security-code exchange (id 774): a token, an optional challenge, subtype-specific
 * delivery or nonce fields, and a result, with the optional fields present on the wire only from
 * certain versions on. createMessage either builds a subtype 4 request with a delivery method or
 * hands off straight to an OtpDeliveryTask on the Swing thread. process() handles incoming subtype
 * 2 results and subtype 5 SMS results. Package-private static accessors let other package classes
 * read the delivery method, sequence and nonce and set the delivery method.
 */
package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.SwingUtilities;

import obtator.jutils.AppLog;

public class SecurityCodeMessage extends AuthMessage
{
   public static final int MESSAGE_ID = 774;

   /**
    * How the security code is delivered; the codes are bits, so a set of methods is their sum.
    */
   public enum DeliveryMethod
   {
      SMS(1),
      VOICE(2);

      private final int code;

      DeliveryMethod(int code)
      {
         this.code = code;
      }

      public int code()
      {
         return code;
      }
   }

   // Version from which the challenge field is sent
   private static final int SECURITY_CODE_VERSION = 16;

   // Version from which the delivery method or nonce fields are sent
   private static final int SMS_VERSION = 18;

   private String token;
   private String result;
   private String challenge;
   /**
    * Integer.MAX_VALUE means no method chosen: writeFields sends it as 0, and computeLength does
    * not count it toward the SMS version.
    */
   private int deliveryMethod = java.lang.Integer.MAX_VALUE;

   /**
    * The nonce and sequence travel only in subtype 5 messages at version 18 or later.
    */
   private String nonce;

   private int sequence = 0;

   public void setToken(String token)
   {
      this.token = token;
   }

   private void setDeliveryMethod(int deliveryMethod)
   {
      this.deliveryMethod = deliveryMethod;
   }

   public String getToken()
   {
      return token;
   }

   public SecurityCodeMessage()
   {
   }

   public SecurityCodeMessage(int subtype, String challenge)
   {
      super(false);
      setSubtype(subtype);
      this.challenge = challenge;
   }

   @Override
   public int getMessageId()
   {
      return MESSAGE_ID;
   }

   @Override
   public void reset()
   {
      super.reset();
      setSubtype(0);
      token = null;
      result = null;
      challenge = null;
      nonce = null;
      sequence = 0;
   }

   @Override
   public String toString()
   {
      return super.toString();
   }

   @Override
   protected void readFields(ByteArrayInputStream stream) throws Exception
   {
      // Fields are read in a fixed order gated by the sender's version. Version 17 yields token,
      // challenge, result, while version 18 with subtype 4 adds a delivery-method int between the
      // challenge and the result.
      int ver = getVersion();

      token = readString(stream);

      if( ver >= SECURITY_CODE_VERSION )
      {
         challenge = readString(stream);
      }

      if( ver >= SMS_VERSION )
      {
         if( getSubtype() == 5 )
         {
            nonce = readString(stream);
            sequence = readInt(stream);
         }
         else if( getSubtype() == 4 )
         {
            deliveryMethod = readInt(stream);
         }
      }
      result = readString(stream);
   }

   @Override
   protected void writeFields(ByteArrayOutputStream stream) throws Exception
   {
      writeString(stream, token);

      // The reader reads the challenge from version SECURITY_CODE_VERSION on, so it is written
      // (null as "") whenever the written version reaches it.
      if( getLength() >= SECURITY_CODE_VERSION )
      {
         writeString(stream, challenge);
      }
      // getLength() is the version when one is known, otherwise the computed fallback, so the
      // written layout follows the same version gates readFields uses.
      int length = getLength();

      if( length >= SMS_VERSION )
      {
         if( getSubtype() == 5 )
         {
            writeString(stream, nonce);
            writeInt(stream, sequence);
         }
         else if( getSubtype() == 4 )
         {
            // An unset delivery method is sent as 0
            int code = deliveryMethod == java.lang.Integer.MAX_VALUE
                                          ? 0
                                          : deliveryMethod;
            writeInt(stream, code);
         }
      }
      writeString(stream, result);
   }

   @Override
   public int getLength()
   {
      return computeLength();
   }

   /**
    * With no version (Integer.MAX_VALUE) the length starts at 20, and since 20 already exceeds 16
    * and 18 the max calls keep it at 20, so every optional field is written.
    */
   private int computeLength()
   {
      int version = getVersion();
      if( version != java.lang.Integer.MAX_VALUE )
      {
         return getVersion();
      }

      // No version known: fall back to 20
      int length = 20;
      if( challenge != null )
      {
         length = java.lang.Math.max(length, SECURITY_CODE_VERSION);
      }
      if (deliveryMethod != java.lang.Integer.MAX_VALUE) {
        length = java.lang.Math.max(length, SMS_VERSION);
      }

      return length;
   }

   @Override
   public void process(int connectionId, AuthSession authSession, AuthListener authListener, ChallengeUi challengeUi, Dispatcher dispatcher) throws Exception
   {
	   AuthMessage msg = null;
	      int response = getSubtype();

	      switch( response )
	      {
	         // The checks run in order. "PASSED" comes first; otherwise a non-empty token is
	         // passed to the listener as the message text; only without a token does "FAILED" send
	         // the fixed text. Any other result with no token is silently ignored.
	         case 2:
	        	 AppLog.logInfo("Received Result");
	        	 final String simpleResultPass = "PASSED";
	        	 if (simpleResultPass.equals(result)) {
	        		 AppLog.logInfo("Passed token authentication.");
	        	 } else if (getToken() != null && getToken().length() > 0) {
	        		 authListener.onMessage(connectionId, getToken());
	        	 } else if ("FAILED".equals(result)) {
	        		 AppLog.logInfo("Failed token authentication.");
	        		 authListener.onMessage(connectionId, "incorrect security code");
	        	 }
	            break;

	        case 5:
	           AppLog.logInfo("Received Result_Sms");

	           // Progress is hidden before the OtpDeliveryTask is queued with this message, so the
	           // task runs later on the Swing event thread.
	           challengeUi.hideProgress();

	           SwingUtilities.invokeLater(new OtpDeliveryTask(connectionId,
	                                                                   authListener,
	                                                                   challengeUi,
	                                                                   dispatcher,
	                                                                   authSession,
	                                                                   this));
	           break;

	         default:
	            AppLog.logMessage("Received unknown msg id " + response);
	      }

	      authListener.onAuthStep(connectionId, msg);
	   }

   /**
    * Asks for an SMS code only when the token policy accepts the session's token type and index
    * and the session version is at least 36. The index is sent as a decimal challenge string, so
    * index 7 becomes "7". Otherwise it schedules an OtpDeliveryTask with no message and returns
    * null, which callers must handle.
    */
   public static AuthMessage createMessage(int connectionId, AuthListener authListener, ChallengeUi challengeUi, Dispatcher dispatcher, AuthSession authSession)
   {
	      int tokenType = authSession.getTokenType();
	      int challengeValue = authSession.getTokenIndex();

	      boolean requestSms = TokenPolicy.current.accepts(tokenType, challengeValue)
	                           && authSession.getVersion() >= 36;

	      if( requestSms )
	      {
	         final String challenge = Integer.toString(challengeValue);

	         AppLog.logInfo("Requesting Sms");
	         SecurityCodeMessage msg = new SecurityCodeMessage(4, challenge);

	         // Without this the delivery method stays unset and is written as 0.
	         if (authSession.useSms())
	         {
	            msg.setDeliveryMethod(DeliveryMethod.SMS.code());
	         }
	         return msg;
	      }

	      challengeUi.hideProgress();

	      SwingUtilities.invokeLater(new OtpDeliveryTask(connectionId,
	                                                              authListener,
	                                                              challengeUi,
	                                                              dispatcher,
	                                                              authSession,
	                                                              null));

	      return null;
	}

   static int deliveryMethodOf(SecurityCodeMessage msg)
   {
      return msg.deliveryMethod;
   }

   static int sequenceOf(SecurityCodeMessage msg)
   {
      return msg.sequence;
   }

   static String nonceOf(SecurityCodeMessage msg)
   {
      return msg.nonce;
   }

   static void applyDeliveryMethod(SecurityCodeMessage msg, int deliveryMethod)
   {
      msg.setDeliveryMethod(deliveryMethod);
   }
}
