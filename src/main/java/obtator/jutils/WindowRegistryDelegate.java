/*
 * Singleton WindowRegistry that passes each call on to the registry given through setDelegate.
 * While no delegate is set, or after it is set to null, it reports no windows, ignores broadcasts
 * and returns false from bringToFront and isActive. The delegate is a plain field with no
 * synchronization.
 */
package obtator.jutils;

import java.util.ArrayList;
import java.util.List;

import obtator.jclient.FrontWindow;
import obtator.jclient.IToFrontAsGroupWindow;

public class WindowRegistryDelegate implements WindowRegistry {

    public static final WindowRegistryDelegate INSTANCE = new WindowRegistryDelegate();
    private WindowRegistry delegate;

    public void setDelegate(WindowRegistry delegate) {
        this.delegate = delegate;
    }

    private WindowRegistryDelegate() {
    }

    @Override
    public List<? extends FrontWindow> getWindows() {
        // A new empty list is returned on each call, so changing it affects nothing else.
        return delegate == null ? new ArrayList<FrontWindow>() : delegate.getWindows();
    }

    @Override
    public void broadcast(boolean awtDispatch, Object... args) {
        if (delegate != null) {
            delegate.broadcast(awtDispatch, args); 
        }
    }

    @Override
    public boolean bringToFront(IToFrontAsGroupWindow toBeInFront, boolean force) {
        return delegate == null ? false : delegate.bringToFront(toBeInFront, force);
    }

    @Override
    public boolean isActive() {
        return delegate == null ? false : delegate.isActive();
    }
    
}
