package jutils;

import java.util.ArrayList;

/**
 * A list of strings, as the {@code ArString} elements of locales.xml hold them.
 */
public class ArString extends ArrayList<String> {
    private static final long serialVersionUID = 1L;

    private static int flags;
    private static int state;

    public ArString() {
    }

    public static int getFlags() {
        return flags;
    }

    public static int getState() {
        return state;
    }
}
