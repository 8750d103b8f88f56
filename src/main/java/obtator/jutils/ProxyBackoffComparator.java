/*
 * Orders backoffs whose isWaiting is false before those where it is true, and within each group
 * puts the later createdAt first by subtracting the timestamps and casting the result to int.
 */
package obtator.jutils;

import java.util.Comparator;

/**
 * A {@link ProxyBackoff} {@link Comparator} implementation.
 */
final class ProxyBackoffComparator implements Comparator<ProxyBackoff> {

    @Override
    public int compare(ProxyBackoff o1, ProxyBackoff o2) {
        int ret;
        if (o1.isWaiting() == o2.isWaiting()) {
            ret = (int)(ProxyBackoff.getCreatedAt(o2)
                    - ProxyBackoff.getCreatedAt(o1));
        } else {
            if (o1.isWaiting()) {
                ret = 1;
            } else {
                ret = -1;
            }
        }
        return ret;
    }
}
