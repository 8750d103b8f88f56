package obtator.jauthentication;

import javax.swing.Icon;

/**
 * Something that supplies an icon.
 */
public interface IconHolder {
    Icon getIcon();
}
