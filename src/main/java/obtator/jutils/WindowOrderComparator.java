/*
 * Orders windows so that windows in WindowRegistryDelegate's list sort after all others, keeping
 * that list's order. Other windows follow their position in the list given to the constructor. The
 * registry list is read once, at construction.
 */
package obtator.jutils;

import java.awt.Window;
import java.util.Comparator;
import java.util.List;

import obtator.jclient.FrontWindow;

final class WindowOrderComparator implements Comparator<Window> {
    List<? extends FrontWindow> priorityWindows;
    final List fallbackOrder;

    WindowOrderComparator(List windows) {
        this.fallbackOrder = windows;
        this.priorityWindows = WindowRegistryDelegate.INSTANCE.getWindows();
    }

    @Override
    public int compare(Window f1, Window f2) {
        int rc = 0;
        if (this.priorityWindows.contains(f1) && this.priorityWindows.contains(f2)) {
            // Index difference. Registry positions 2 and 0 give 2, so f1 sorts later.
            rc = this.priorityWindows.indexOf(f1) - this.priorityWindows.indexOf(f2);
            return rc;
        }

        if (this.priorityWindows.contains(f1)) {
            // A registered f1 sorts after an unregistered f2.
            rc = 1;
            return rc;
        }

        if (this.priorityWindows.contains(f2)) {
            rc = -1;
            return rc;
        }

        // A window absent from the fallback list gets index -1 and sorts first.
        rc = this.fallbackOrder.indexOf(f1) - this.fallbackOrder.indexOf(f2);
        return rc;
    }
}
