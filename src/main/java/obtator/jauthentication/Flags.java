/*
 * Holds one mutable switch, server mode, read and written through static methods, while every
 * other guard method returns a fixed constant.
 */
package obtator.jauthentication;

/**
 * Guard flags of the authentication package. The normal (client) path reads: not server mode,
 * enabled, padded, primary.
 */
public final class Flags {

    /**
     * Volatile, so a value set by setServerMode on one thread is seen by later reads on other
     * threads; it starts false, so the client path applies until set.
     */
    private static volatile boolean serverMode;

    /**
     * The private constructor prevents instances; all access goes through the static methods.
     */
    private Flags() {
    }

    public static boolean isServerMode() {
        return serverMode;
    }

    public static boolean isNotServerMode() {
        return !serverMode;
    }

    public static void setServerMode(boolean serverMode) {
        Flags.serverMode = serverMode;
    }

    public static boolean isEnabled() {
        return true;
    }

    public static boolean enabled() {
        return true;
    }

    public static boolean inverted() {
        return false;
    }

    public static boolean isCompatMode() {
        return false;
    }

    public static boolean isPadded() {
        return true;
    }

    public static boolean guardE() {
        return false;
    }

    public static boolean guardF() {
        return true;
    }

    public static boolean isOn() {
        return true;
    }

    public static boolean isOff() {
        return false;
    }

    public static boolean primary() {
        return true;
    }

    public static boolean secondary() {
        return false;
    }
}
