/*
 * Holds settings with no behaviour of its own. Each setter stores its argument unchecked, and the
 * matching getter returns it unchanged. A new instance is not showing, not animated and not modal,
 * with a zero delay and a null background, image and close action, until the setters change them.
 */
package obtator.jtscomponents;

import java.awt.Color;
import java.awt.Image;

/**
 * How a window is shown or hidden with a transition: direction, background and image, whether it
 * is animated, the delay, modality, and what closing runs.
 */
public class TransitionEffect {

    /**
     * True means the transition shows the window, and false means it hides it.
     */
    private boolean showing;
    private Color background;
    private Image image;
    private boolean animated;
    /**
     * The value is stored as given, with no unit or range checked here.
     */
    private int delay;
    private boolean modal;
    /**
     * This stays null unless it is set, so readers of getCloseAction must allow for null.
     */
    private Runnable closeAction;

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public boolean isModal() {
        return modal;
    }

    public void setModal(boolean modal) {
        this.modal = modal;
    }

    public Runnable getCloseAction() {
        return closeAction;
    }

    public void setCloseAction(Runnable closeAction) {
        this.closeAction = closeAction;
    }
}
