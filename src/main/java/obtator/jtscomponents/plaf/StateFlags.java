package obtator.jtscomponents.plaf;

/**
 * Flags read by the defaults installers. The normal state: value 1, mask 0, state A 1, state B 0.
 */
public final class StateFlags {

    private static int value = 1;
    private static int mask = 0;
    private static int stateA = 1;
    private static int stateB = 0;

    private StateFlags() {
    }

    public static int value() {
        return value;
    }

    public static void setValue(int v) {
        value = v;
    }

    public static int mask() {
        return mask;
    }

    public static int getStateA() {
        return stateA;
    }

    public static int getStateB() {
        return stateB;
    }
}
