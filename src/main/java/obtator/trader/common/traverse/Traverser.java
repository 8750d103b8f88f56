package obtator.trader.common.traverse;

/**
 * Walks a component tree: start calls the visitor's enter for each component, stop its exit.
 */
public interface Traverser {

  void start();

  void stop();
}
