package obtator.jtscomponents;

/**
 * How a window is shown in the shared login frame: whether it shows (or hides) the frame,
 * whether showing blocks, the delay before showing, and what closing runs.
 */
public class WindowShowConfig extends WindowFrame.WindowConfig {

    private boolean visible = true;
    private boolean blocking;
    private int delay;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public boolean isBlocking() {
        return blocking;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getDelay() {
        return delay;
    }

    /**
     * Closing the frame (or Escape) runs the action.
     */
    public void setOnClose(Runnable onClose) {
        setEscapeAction(onClose);
    }

    public boolean showsContainer() {
        return visible;
    }

    public boolean hidesContainer() {
        return !visible;
    }

    @Override
    public String toString() {
        return "visible=" + visible + ", blocking=" + blocking + ", delay=" + delay;
    }
}
