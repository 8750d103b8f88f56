package obtator.trader.common.traverse;

import java.awt.Component;

/**
 * The font size to apply: the general one, and the one for a given component.
 */
public interface SizeProvider {

  int getSize();

  int getSize(Component component);
}
