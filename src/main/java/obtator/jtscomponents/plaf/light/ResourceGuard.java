package obtator.jtscomponents.plaf.light;

/**
 * Holds the array the light defaults check; fetch returns what check stored.
 */
final class ResourceGuard {

    private static String[] flags;

    private ResourceGuard() {
    }

    static String[] fetch() {
        return flags;
    }

    static void check(String[] newFlags) {
        flags = newFlags;
    }
}
