package obtator.jutils;

/**
 * One "name=value" line of an ini section; the name keeps the case it was given.
 */
public class IniEntry {
   public String name;
   public String value;

   public IniEntry(String name, String value) {
      this.name = name;
      this.value = value;
   }
}
