package obtator.jutils;

/**
 * Called by a {@link FuseThread} whose time ran out without it being interrupted.
 */
public interface FuseHandler {

    void onFuse(FuseThread fuse);
}
