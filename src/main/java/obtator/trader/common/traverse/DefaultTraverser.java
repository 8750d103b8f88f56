package obtator.trader.common.traverse;

import java.awt.Container;

/**
 * The default traverser: the whole hierarchy, without listening to its containers.
 */
class DefaultTraverser implements Traverser {

  private final Traverser traverser;

  DefaultTraverser(ComponentVisitor visitor, Container root) {
    traverser = ContainerTraverser.create(visitor, root);
  }

  @Override
  public void start() {
    traverser.start();
  }

  @Override
  public void stop() {
    traverser.stop();
  }
}
