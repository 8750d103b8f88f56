package obtator.jauthentication;

import javax.swing.Icon;

/**
 * Provides an icon for an authentication request.
 */
public interface AuthIconProvider {
    /**
     * Supplies the icon passed alongside an AuthRequest to onRequestWithIcon.
     */
    Icon getIcon();
}
