/*
 * Installs itself as the target of the legacy sun.awt.exception.handler hook, through which AWT
 * creates this class and calls handle for exceptions on the event thread. It also sets a default
 * uncaught-exception handler. handle logs each throwable, first reporting some of them to the
 * running server bridge depending on ArString.getFlags() and the throwable's type.
 */
package jutils;

import mivalia.DontObfuscate;

import obtator.iserver.ServerState;
import obtator.jutils.AppLog;

public class ExceptionHandler implements DontObfuscate {
   private static final String HANDLER_PROPERTY = "sun.awt.exception.handler";

   public static void installHandler() {
      System.setProperty("sun.awt.exception.handler", ExceptionHandler.class.getName());
      Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionLogger());
   }

   public void handle(final Throwable t) {
      int flags = ArString.getFlags();
      if (flags == 0) {
         if (ServerState.getBridge().isServerRunning()) {
            try {
               ServerState.getBridge().reportException(t);
            }
            catch (Throwable ignore) {
            }
         }
         AppLog.logErrorThrowable(t);
         return;
      }
      if (ServerState.getBridge().isServerRunning() && t instanceof IllegalMonitorStateException) {
         // monitor errors raised entirely inside java.* classes are ignored
         boolean allJava = true;
         StackTraceElement[] stackTrace = t.getStackTrace();
         if (stackTrace != null) {
            for (StackTraceElement traceElement : stackTrace) {
               if (!isJavaClass(traceElement.getClassName())) {
                  allJava = false;
                  break;
               }
            }
         }
         if (allJava) {
            return;
         }
      }
      else if (ServerState.getBridge().isServerRunning() && t instanceof OutOfMemoryError) {
         try {
            ServerState.getBridge().reportOutOfMemory(new StringBuilder("iServer run out of memory, ").append(t.getMessage()));
         }
         catch (Throwable ignore) {
         }
      }
      else if (ServerState.getBridge().isServerRunning() && t instanceof NoClassDefFoundError) {
         try {
            ServerState.getBridge().reportException(t);
         }
         catch (Throwable ignore) {
         }
      }
      AppLog.logErrorThrowable(t);
   }

   private static boolean isJavaClass(final String name) {
      // A prefix test, so javax.* frames and any class name starting with "java" also count.
      return name.startsWith("java");
   }
}
