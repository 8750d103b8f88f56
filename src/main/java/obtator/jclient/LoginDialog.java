package obtator.jclient;

import obtator.AppContext;
import obtator.jtscomponents.WindowFrame;

/**
 * The shared container window ("universe container") the login dialogs are shown in one after
 * the other.
 */
public class LoginDialog extends WindowFrame {

    /**
     * The scale of the container's content: the user's font scale.
     */
    public static final class Scale {
        public float getScale() {
            return AppContext.getFontScale();
        }
    }

    public static final Scale scale = new Scale();

    public LoginDialog() {
        super();
    }
}
