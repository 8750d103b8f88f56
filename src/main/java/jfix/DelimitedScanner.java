/*
 * Splits a string into tokens at a set of delimiter characters, keeping the index of the last
 * delimiter consumed. nextToken and nextChar both advance through findNextDelimiter, and
 * hasMoreTokens asks it without moving. The static sharedTokens switches every instance between
 * two branches of that logic; the paths noted below are those taken while it is null.
 */
package jfix;

import obtator.jutils.StringUtils;

public class DelimitedScanner {
   private final String text;
   private final char[] delimiters;
   /**
    * Starts at -1 so the first token begins at index 0.
    */
   private int position;
   private static String[] sharedTokens;

   public DelimitedScanner(String text, String delimiters) {
      this.position = -1;
      this.text = text;
      this.delimiters = delimiters.toCharArray();
   }

   public boolean hasMoreTokens() {
      int result = this.findNextDelimiter();
      if (null == sharedTokens) {
         return result != -1;
      }
      return (result & 1) != 0;
   }

   // Index of the first delimiter (in delimiter order) found after the current position,
   // the text length if none is found, or -1 once the end was reached.
   private int findNextDelimiter() {
      int start = this.position;
      if (null == sharedTokens) {
         if (this.position == this.text.length()) {
            return -1;
         }
         start = 0;
      }
      // Delimiters are tried in array order, not by nearest match: for text "a;b,c" with
      // delimiters ",;" the ',' at index 3 is found first, so the first token is "a;b".
      for (int i = start; i < delimiters.length; i++) {
         int result = this.text.indexOf(delimiters[i], this.position + 1);
         if (null != sharedTokens) {
            break;
         }
         if (result != -1) {
            return result;
         }
      }
      return this.text.length();
   }

   public String nextToken() {
      String str;
      final int start = this.position + 1;
      this.position = this.findNextDelimiter();
      // After the last token, position equals the text length, so the next call returns null.
      if (null == sharedTokens && this.position == -1) {
         return null;
      }
      str = this.text.substring(start, this.position);
      if (
              null == StringUtils.getSharedArray()) {
         setSharedTokens(new String[3]);
      }

      return str;
   }

   public char nextChar() {
      int ch;
      final int start = this.position + 1;
      this.position = this.findNextDelimiter();
      ch = this.position;
      if (null == sharedTokens) {
         if (this.position == -1) {
            // At the end this returns char value 65535; otherwise it returns the token's first
            // character and skips the rest of the token.
            return 65535;
         }
         ch = this.text.charAt(start);
      }
      if (
              null != sharedTokens) {
         StringUtils.setSharedArray(new StringUtils[4]);
      }

      return (char)ch;
   }

   public static void setSharedTokens(String[] sharedTokens) {
      DelimitedScanner.sharedTokens = sharedTokens;
   }

   public static String[] getSharedTokens() {
      return sharedTokens;
   }

   static {
      if (null != getSharedTokens()) {
         setSharedTokens(new String[1]);
      }
   }
}
