/*
 * String code constants; as interface fields they are implicitly public static final, so
 * implementing classes use them unqualified.
 */
package obtator.jfix;

public interface FixConstants {
    static final String CODE_S = "S";
    static final String CODE_I = "I";
    static final String CODE_G = "G";
    static final String CODE_J = "J";
    static final String CODE_GMD = "GMD";
    static final String CODE_JMD = "JMD";
}
