package obtator.jutils;

import java.util.ArrayList;
import java.util.List;

/**
 * What {@link FileAccessor} keeps for one key: the open stream or writer, the file name it was
 * opened for, and the objects that use it (the first of which is the lock closing synchronizes on).
 */
public class IoHandle {
    private Object object;
    private String name;
    private final List<Object> references = new ArrayList<>();

    public IoHandle(Object object) {
        this.object = object;
    }

    public synchronized Object getObject() {
        return this.object;
    }

    public synchronized void setObject(Object object) {
        this.object = object;
    }

    public synchronized void addReference(Object user) {
        if (!this.references.contains(user)) {
            this.references.add(user);
        }
    }

    public synchronized String getName() {
        return this.name;
    }

    /**
     * Records the file name the object was opened for.
     */
    public synchronized void addName(String fileName) {
        this.name = fileName;
    }

    /**
     * The first object that registered as a user, or null.
     */
    public synchronized Object getLock() {
        return this.references.isEmpty() ? null : this.references.get(0);
    }

    @Override
    public synchronized String toString() {
        return "[name=" + this.name + ",object=" + this.object + ",references=" + this.references.size() + "]";
    }
}
