/*
 * A file path for the login's file lists, with an optional display name and a selected flag. Two
 * entries are equal when their paths resolve to the same canonical file, and toString shows the
 * absolute path plus the translated display name. The static helpers use that equality:
 * addIfAbsent grows an array without duplicates, and markSelected flags the matching entries and
 * clears the rest.
 */
package obtator.jclient.login;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.ji18n.Localizer;

public class PathEntry {
    private static final Logger LOGGER = LogManager.getLogger(PathEntry.class);
    private final String path;
    /**
     * May be null; toString then shows only the absolute path.
     */
    private final String displayName;
    private boolean selected;

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean b) {
        selected = b;
    }

    public PathEntry(String path) {
        this(path, null);
    }

    public PathEntry(String path, String displayName) {
        this(path, displayName, false);
    }

    public PathEntry(String p, boolean selected) {
        this(p, null, selected);
    }

    /**
     * The path is stored as given, without normalising; a null path makes equals, toString and
     * getAbsolutePath2 throw, because new File(null) throws NullPointerException.
     */
    public PathEntry(String path, String displayName2, boolean selected2) {
        this.path = path;
        this.displayName = displayName2;
        this.selected = selected2;
    }

    @Override
    public boolean equals(Object o) {
        boolean notTestMode = LoginConfig.isNotTestMode();
        if (!notTestMode) {
            if (o == this) {
                return true;
            }
            if (o == null) {
                return false;
            }
        }
        // null is never an instance, so a null argument yields false in both modes.
        boolean isEntry = o instanceof PathEntry;
        if (notTestMode && o == this) {
            return true;
        }
        if (!isEntry) {
            return false;
        }
        // entries are equal when they point to the same file on disk
        try {
            return new File(path).getCanonicalPath().equals(new File(((PathEntry) o).path).getCanonicalPath());
        } catch (Exception e) {
            LOGGER.catching(e);
            return false;
        }
    }

    /**
     * getAbsolutePath only prefixes the working directory and keeps "..", unlike the canonical
     * form equals compares; "x/../y" and "y" are equal entries yet print differently.
     */
    private String resolvePath(String path) {
        return new File(path).getAbsolutePath();
    }

    @Override
    public String toString() {
        boolean testMode = LoginConfig.isTestMode();
        String resolvePath = resolvePath(path);
        String nullable = displayName;
        if(testMode || !testMode) {
            // Example: path "data.ini" with a display name gives the absolute path, a space, and
            // the translated name in parentheses; without a display name it gives just the
            // absolute path.
            nullable = nullable != null ? resolvePath + " (" + Localizer.translate(displayName) + ")" : resolvePath;
        }
        return nullable;
    }

    public String getAbsolutePath2() {
        return resolvePath(path);
    }

    /**
     * Example: with an array [a, b] and a new c, the result is a fresh array [c, a, b]; if c
     * equals a or b, the same array comes back unchanged, and with an empty array the result is
     * [c]. A null p throws NullPointerException.
     */
    public static PathEntry[] addIfAbsent(PathEntry p, PathEntry[] into) {
        boolean testMode = LoginConfig.isTestMode();
        int newLength = into.length + 1;
        for (int i = 0; i < into.length; i++) {
            boolean exists = p.equals(into[i]);
            if (!testMode && exists) {
                return into;
            }
            if (exists) {
                return into;
            }
        }
        // the new entry goes first, followed by the existing ones
        PathEntry[] newEntries = new PathEntry[newLength];
        newEntries[0] = p;
        System.arraycopy(into, 0, newEntries, 1, into.length);
        return newEntries;
    }

    /**
     * Every element's flag is overwritten, true only where it equals selected, so an earlier
     * selection is cleared; a null selected or a null element throws NullPointerException.
     */
    public static void markSelected(PathEntry[] entriesToMark, PathEntry selected) {
        boolean testMode = LoginConfig.isTestMode();
        for (int i = 0; i < entriesToMark.length; i++) {
            boolean equals = selected.equals(entriesToMark[i]);
            (entriesToMark[i]).setSelected(equals);
            if (!testMode) {
                continue;
            }
        }
    }
}
