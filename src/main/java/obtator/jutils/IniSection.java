/*
 * Keeps one named INI section as a table of entries keyed by the lower-cased entry name, so
 * lookup, removal and replacement ignore case while each IniEntry keeps the name as first given.
 * The key-taking helpers all lower-case the key before touching the table, and writeTo serialises
 * the section as a bracketed header, one name=value line per entry and a trailing blank line.
 */
package obtator.jutils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class IniSection extends Hashtable<String, IniEntry> {
   public static final String LINE_BREAK = "\r\n";
   private String sectionName;

   public IniSection(String sectionName) {
      this.sectionName = sectionName;
   }

   public void writeTo(OutputStream out) throws IOException {
      // Lines end in CRLF; entries come out in Hashtable enumeration order, not insertion order,
      // and getBytes uses the platform default charset.
      String sectionHeader = "[" + this.sectionName + "]" + "\r\n";
      out.write(sectionHeader.getBytes());
      Enumeration valuesEnumerator = this.elements();

      while(valuesEnumerator.hasMoreElements()) {
         IniEntry entry = (IniEntry)valuesEnumerator.nextElement();
         String output = entry.name + "=" + entry.value + "\r\n";
         out.write(output.getBytes());
      }

      out.write("\r\n".getBytes());
   }

   public IniEntry getEntry(String key) {
      return super.get(key.toLowerCase());
   }

   public String getValue(String key) {
      IniEntry entry = this.getEntry(key);
      return entry == null ? null : entry.value;
   }

   public Object removeEntry(String key) {
      return super.remove(key.toLowerCase());
   }

   public boolean hasEntry(String key) {
      return super.containsKey(key.toLowerCase());
   }

   /**
    * A null value deletes the entry, and a null key gets a random numeric name. Example:
    * setEntry("Port", "80") stores under "port", getValue("PORT") then returns "80", and writeTo
    * prints Port=80.
    */
   public void setEntry(String key, String value) {
      if (value == null) {
         this.removeEntry(key);
      } else {
         if (key == null) {
            key = String.valueOf(Math.random());
         }

         IniEntry entry = new IniEntry(key, value);
         super.put(key.toLowerCase(), entry);
      }
   }

   /**
    * Does nothing when oldKey has no entry; otherwise the value moves under newKey, replacing any
    * entry already stored there.
    */
   public void renameKey(String oldKey, String newKey) {
      String value = this.getValue(oldKey);
      if (value == null) {
         return;
      }

      this.removeEntry(oldKey);
      this.setEntry(newKey, value);
   }

   public Vector<String> getValues() {
      Vector<String> retval = new Vector<>();
      Enumeration myEnum = this.elements();

      while(myEnum.hasMoreElements()) {
         IniEntry ie = (IniEntry)myEnum.nextElement();
         retval.add(ie.value);
      }

      return retval;
   }

   public Vector<String> getNames() {
      Vector<String> retval = new Vector<>();
      Enumeration myEnum = this.elements();

      while(myEnum.hasMoreElements()) {
         IniEntry ie = (IniEntry)myEnum.nextElement();
         retval.add(ie.name);
      }

      return retval;
   }

   public Vector<IniEntry> getEntries() {
      Vector<IniEntry> retval = new Vector<>();
      Enumeration myEnum = this.elements();

      while(myEnum.hasMoreElements()) {
         retval.add((IniEntry)myEnum.nextElement());
      }

      return retval;
   }
}
