/*
 * Set whose members are held only weakly, as the keys of a WeakHashMap, so a member can disappear
 * once nothing else references it. Membership uses equals and hashCode, and nothing is
 * synchronized.
 */
package obtator.jutils;

import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

public class WeakSet<T> implements Iterable<T> {

    // keys are the members, values are unused
    private final WeakHashMap <T, Object> items = new WeakHashMap<T, Object>();

    public void clear() {
        items.clear();
    }
    
    public boolean contains(T in) {
        return items.containsKey(in); 
    }

    @Override
    public Iterator<T> iterator() {
        // Both iterator and keys expose the live key set, so collected members can vanish between
        // calls.
        return items.keySet().iterator();
    }
    
    public void add(T object) {
        items.put(object, null);
    }

    public void remove(T object) {
        items.remove(object);
    }

    public Set<T> keys() {
        return items.keySet();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

}
