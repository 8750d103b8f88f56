package obtator.trader.common.traverse;

import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

/**
 * Keeps a listening traverser up to date: components added to a traversed container are entered,
 * removed ones exited.
 */
class TraverserListener implements ContainerListener {

  final ContainerTraverser traverser;

  TraverserListener(ContainerTraverser traverser) {
    this.traverser = traverser;
  }

  @Override
  public void componentAdded(ContainerEvent e) {
    ContainerTraverser.visit(traverser, e.getChild(), true);
  }

  @Override
  public void componentRemoved(ContainerEvent e) {
    ContainerTraverser.visit(traverser, e.getChild(), false);
  }
}
