package obtator.trader.common;

import java.awt.Image;
import java.awt.MediaTracker;

import obtator.jutils.AppLog;

public class ImageTracker {

    private final MediaTracker tracker;

    public ImageTracker() {
        // MediaTracker requires a component, even though nothing is drawn here.
        tracker = new MediaTracker(new NoUiComponent(this));
    }

    /**
     * Static, so ids keep counting across all instances.
     */
    private static int idCounter = 0;

    /**
     * @return a new id for the media tracker
     */
    private int nextId() {
        synchronized (tracker) {
            return ++idCounter;
        }
    }

    /**
     * Blocking call: waits until the image is loaded, then stops tracking it.
     *
     * @param image Image
     */
    public synchronized void awaitImage(Image image) {
        int instanceId = nextId();

        String s = UiComponents.getGuardToken();
        tracker.addImage(image, instanceId);
        try {

            // A timeout of 0 waits until loading ends. An interrupt is logged, and the image is
            // still removed below.
            tracker.waitForID(instanceId, 0);
        } catch (InterruptedException e) {
            AppLog.logCatching(e);
        }

        if (s != null) {
            if (tracker.statusID(instanceId, false) == MediaTracker.ERRORED) {
                AppLog.logMessage("failed to load last image...");
            }
        }

        // Removed so the tracker does not keep a reference to every image it has waited for.
        tracker.removeImage(image, instanceId);
    }

}
