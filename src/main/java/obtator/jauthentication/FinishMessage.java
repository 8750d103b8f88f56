/*
 * Carries the end-of-authentication message (id 771), whose only field is the result string, and
 * turns it into the session's done and authenticated flags in process(). Subtype 3 records either
 * outcome, while subtype 5 acts only on "PASSED": it closes the challenge UI and queues a NoOpTask
 * on the Swing event thread. After the switch, the listener is told of the step whatever the
 * subtype.
 */
package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.SwingUtilities;

import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;

public class FinishMessage extends AuthMessage
{
   public static final int MESSAGE_ID = 771;

   private String result;
   
   /**
    * Reports whether a result string was read or set, as judged by StringUtils.isNotEmpty.
    */
   public boolean hasResult(){
	   return StringUtils.isNotEmpty(result);
   }
   public FinishMessage()
   {
   }
   
   public FinishMessage(int subtype)
   {
      super(false);
      setSubtype(subtype);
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
      // Subtype 0 matches no case in process(), so a reset message is only logged as unknown until
      // a new subtype is set.
      setSubtype(0);
      result = null;
   }

   @Override
   public String toString() {
      return super.toString();
   }

   @Override
   protected void readFields(ByteArrayInputStream stream) throws Exception {
      // The result string is the only field after the base header, so readFields and writeFields
      // must keep this single-field layout in step.
      result = readString(stream);
   }

   @Override
   protected void writeFields(ByteArrayOutputStream stream) throws Exception {
      writeString(stream, result);
   }

   @Override
   public void process(int connectionId, AuthSession authSession, AuthListener authListener, ChallengeUi challengeUi, Dispatcher dispatcher) throws Exception      
   {
	   AuthMessage msg = null;
      int response = getSubtype();
      switch (response)
      {
         case 3:
            AppLog.logInfo("Received Finish");
            AppLog.logInfo("Finished authentication.");
            authSession.setDone(true);
            // Any result other than exactly "PASSED", null included, leaves the session done but
            // not authenticated.
            if ("PASSED".equals(result)) {
            	authSession.setAuthenticated(true);
            } else {
            	authSession.setAuthenticated(false);
            }
            break;
         case 5:
        	 AppLog.logInfo("Received Finish by SDSA");
        	 AppLog.logInfo("Finished authentication.");
        	 authSession.setDone(true);
        	 if ("PASSED".equals(result)) {
        		 authSession.setAuthenticated(true);
        		 challengeUi.close();
        		 SwingUtilities.invokeLater(new NoOpTask(this));
             }
           break;                
         default:
        	AppLog.logMessage("Received unknown msg id " + response);
      }
      authListener.onAuthStep(connectionId, msg);
   }
}
