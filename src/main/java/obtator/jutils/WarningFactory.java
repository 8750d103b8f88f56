/*
 * Static factory returning SLogging.Warning instances typed as plain Exception, optionally passing
 * a flag for showing the stack trace.
 */
package obtator.jutils;

public class WarningFactory {
    
    private WarningFactory() { }
    
    /* see jutils.SLogging.Warning constructor javadoc */
    public static Exception newWarning(String message) {
    	return new SLogging.Warning(message);
    }
    
    /* see jutils.SLogging.Warning constructor javadoc */
    public static Exception newWarning(String message, boolean showStackTrace) {
    	return new SLogging.Warning(message, showStackTrace);
    }
}
