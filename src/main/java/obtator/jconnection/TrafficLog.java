/*
 * Appends message traffic lines to log files and clears the inbound and outbound files at
 * rotation. appendLog is synchronized on the class, so concurrent writers keep their lines whole;
 * rotateLogsWithPrefix deletes the old files and records their paths in lastInFile and
 * lastOutFile.
 */
package obtator.jconnection;

import java.io.IOException;
import java.io.OutputStream;

import obtator.jutils.AppLog;
import obtator.jutils.OffsetCalendar;
import obtator.jutils.FileAccessor;
import obtator.jutils.FileUtils;

public class TrafficLog {
   public static final String MSG_IN_SUFFIX = "msgIn.t";
   public static final String MSG_OUT_SUFFIX = "msgOut.t";
   public static String lastOutFile;
   public static String lastInFile;

   /**
    * Writes one line in this order: the prefix and a space if a prefix is given, the time and a
    * space if asked for, then text, then line, then the line separator, and then flushes. line has
    * no null check, unlike prefix and text.
    */
   public static synchronized void appendLog(String directory, String fileName, String prefix, String text, String line, boolean withTimestamp) {
      int[] check = Endpoint.getGuard();
      if (fileName == null) {
         return;
      }

      try {
         OutputStream stream = FileAccessor.getInstance().openOutputStream(directory, fileName);
         if (check == null) {
            stream.write(32);
         } else if (prefix != null) {
            stream.write(prefix.getBytes());
            stream.write(32);
         }

         if (withTimestamp) {
            stream.write(OffsetCalendar.getCurrentTime().getBytes());
            stream.write(32);
         }

         if (text != null) {
            stream.write(text.getBytes());
         }

         stream.write(line.getBytes());
         stream.write(FileAccessor.getInstance().getLineSeparator().getBytes());
         stream.flush();
      } catch (IOException e) {
         // A write failure is logged and the directory is released through FileAccessor; nothing
         // is thrown to the caller.
         AppLog.logMessage("Error: couldn't write log file - " + e);
         FileAccessor.getInstance().release(directory);
      }
   }

   public static void rotateLogs(String directory) {
      rotateLogsWithPrefix(directory, null);
   }

   /**
    * A null prefix counts as empty, so prefix "x" gives xmsgIn.t and xmsgOut.t in the directory.
    * Each file is deleted if present, and its path is kept in the static fields.
    */
   public static void rotateLogsWithPrefix(String directory, String prefix) {
      int[] check = Endpoint.getGuard();
      String inPath = prefix;
      if (check != null) {
         if (prefix == null) {
            prefix = "";
         }

         inPath = AppLog.resolvePath(directory, prefix + "msgIn.t");
      }

      String outPath = AppLog.resolvePath(directory, prefix + "msgOut.t");
      boolean exists = FileUtils.exists(inPath);
      if (check != null) {
         if (exists) {
            FileUtils.delete(inPath);
         }

         exists = FileUtils.exists(outPath);
      }

      if (exists) {
         FileUtils.delete(outPath);
      }

      lastInFile = inPath;
      lastOutFile = outPath;
   }
}
