package obtator.trader.common.traverse;

import java.awt.Container;

/**
 * Factory for component traversers.
 */
public class TraverserFactory {

  /**
   * The private constructor limits the types to the constants below, which createFor compares by
   * identity.
   */
  public static class TraverserType {

    private TraverserType() { }
     
  }

  /**
   * A traverser that traverses the entire hierarchy without listening to its containers
   */
  public static final TraverserType SHALLOW = new TraverserType();

  /**
   * A traverser that traverses the entire hierarchy and listens to its containers
   */
  public static final TraverserType DEEP = new TraverserType();
  
  /**
   * A traverser that traverses the entire hierarchy, except tables and their direct children
   */
  public static final TraverserType TABLE = new TraverserType();

  /**
   * A traverser that traverses the entire hierarchy, except tables, their direct children and
   * table headers
   */
  public static final TraverserType TABLE_HEADER = new TraverserType();
  
  /**
   * Default traverser
   */
  public static final TraverserType DEFAULT = new TraverserType();

  /**
   * Same as createFor with DEEP, which registers a container listener on every traversed
   * container.
   */
  public static Traverser create(ComponentVisitor componentVisitor, Container container) {
    return createFor(DEEP, componentVisitor, container);
  }
  
  public static Traverser createShallow(ComponentVisitor componentVisitor, Container container) {
    return createFor(SHALLOW, componentVisitor, container);
  }

  /**
   * Any type other than the five constants, including null, throws IllegalArgumentException. TABLE
   * and TABLE_HEADER always listen to containers.
   */
  public static Traverser createFor(TraverserType type,
      ComponentVisitor componentVisitor, Container root) {
    if (type == DEEP) {
      return ContainerTraverser.createWithListener(componentVisitor, root);
    } else if (type == SHALLOW) {
      return ContainerTraverser.create(componentVisitor, root);
    } else if (type == TABLE) {
      return TableAwareTraverser.create(componentVisitor, root);
    } else if (type == TABLE_HEADER) {
      return TableHeaderTraverser.createForHeaders(componentVisitor, root);
    } else if (type == DEFAULT) {
      return new DefaultTraverser(componentVisitor, root);
    }
    throw new IllegalArgumentException("can't recognize type [" + type + "]"); 
  }

  private TraverserFactory() { }
}
