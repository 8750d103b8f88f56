/*
 * Callbacks a traversal calls on reaching and on leaving each component.
 */
package obtator.trader.common.traverse;

import java.awt.Component;

public interface ComponentVisitor {
  void enter(Component component);
  void exit(Component component);
  
  ComponentVisitor NO_OP = new NoOpVisitor();
  ComponentVisitor LOGGING = new LoggingVisitor();
}
