/*
 * A visitor whose enter and exit do nothing, for traversals needing no per-component work.
 */
package obtator.trader.common.traverse;

import java.awt.Component;

/**
 * Visits without doing anything.
 */
class NoOpVisitor implements ComponentVisitor {

  @Override
  public void enter(Component component) {
  }

  @Override
  public void exit(Component component) {
  }
}
