/*
 * Walks an AWT container tree depth-first, calling the visitor's enter on each component when
 * started and exit when stopped. In both directions each container is visited before its children.
 * Renderers, cell editors and direct children of a JTable are skipped, and so is everything
 * beneath them. With listening on, every visited container gets the one shared listener on start
 * and loses it on stop. JMenu items are walked explicitly together with the menu's popup, because
 * they sit in that popup rather than among the menu's ordinary children.
 */
package obtator.trader.common.traverse;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerListener;

import javax.swing.CellEditor;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.Renderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellRenderer;

class ContainerTraverser 
    implements Traverser {
  private static final boolean LISTEN = true;
  private static final boolean NO_LISTEN = false;

  public static Traverser createWithListener(ComponentVisitor visitor, Container container) {
    return new ContainerTraverser(visitor, container, LISTEN);
  }

  public static Traverser create(ComponentVisitor visitor, Container container) {
    return new ContainerTraverser(visitor, container, NO_LISTEN);
  }

  
  /**
   * One listener instance serves the whole traversal, and it is null when not listening; reusing
   * the same object is what lets removeContainerListener undo an earlier add.
   */
  private final ContainerListener listener;
  
  private final ComponentVisitor visitor;
  private final Container container;
  private final boolean listen;
  
  private ContainerTraverser(ComponentVisitor visitor, Container container, boolean listen) {
    this.visitor = visitor;
    this.container = container;
    this.listen = listen;
    this.listener = this.listen ? new TraverserListener(this) : null;
  }
  
  /**
   * Entry point for a single component: a container gets a full subtree traverse, which applies
   * the renderer and table-child filter, while a plain component goes straight to the visitor
   * without that check.
   */
  private void visit(Component child, boolean enter) {
    if (child instanceof Container) {
      traverse((Container)child, enter);
      return;
    }
    if (enter) {
      visitor.enter(child);
    } else {
      visitor.exit(child);
    }
  }
  
  @Override
  public void start() {
    traverse(container, true);
  }
  
  @Override
  public void stop() {
    traverse(container, false);
  }
  
  /**
   * Removing before adding keeps a repeated start from attaching the same listener to a container
   * twice.
   */
  private void updateListener(Container container, boolean enter) {
    if (listen) {
      if (enter) {
        container.removeContainerListener(listener);
        container.addContainerListener(listener);
      } else {
        container.removeContainerListener(listener);
      }
    }
  }
  
  private void traverse(
      Container container, boolean enter) {
    if (null == container) {
      return;
    }
    // A renderer or editor container is neither visited nor listened to, and none of its children
    // are reached.
    if (!isRenderer(container)) {
      updateListener(container, enter);
      visitChild(enter, container);
      // The child count is read on every pass, and null children are skipped.
      for (int i = 0; i < container.getComponentCount(); ++i) {
        Component comp = container.getComponent(i);
        if (comp instanceof Container) {
          traverse((Container)comp, enter);
        } else if (null != comp) {
          visitChild(enter, comp);
        }
      }
      // Exit follows the same branches as enter, so listeners attached to menu popups on start are
      // removed again on stop.
      if (container instanceof JMenu) {
        final JMenu menu = (JMenu)container;
        for (int i = 0; i < menu.getMenuComponentCount(); ++i) {
          Component comp = menu.getMenuComponent(i);
          if (comp instanceof Container) {
            traverse((Container)comp, enter);
          } else if (null != comp) {
            visitChild(enter, comp);
          }
        }
        traverse(menu.getPopupMenu(), enter);
      }
    }
  }

  /**
   * Filters leaf components: renderers, editors and components whose parent is a JTable never
   * reach the visitor.
   */
  private void visitChild(boolean enter, Component child) {
    if (!isRenderer(child)) {
      if (enter) {
        visitor.enter(child);
      } else {
        visitor.exit(child);
      }
    }
    
  }
  
  /**
   * Checks whether the given component should be ignored, that is if it's a renderer or editor, or
   * a direct child of a table
   */
  private static boolean isRenderer(Component c) {
    // Null counts as ignorable, so null is never handed to the visitor from here.
    if (null == c) {    
      return true;
    }
    return c instanceof TableCellRenderer ||
        c instanceof ListCellRenderer ||
        c instanceof Renderer ||
        c instanceof TreeCellRenderer ||
        c instanceof CellEditor ||
        c instanceof EditorComponent || 
        c.getParent() instanceof JTable;
  }

  /**
   * Static bridge to the private visit for package code that holds a traverser reference.
   */
  static void visit(ContainerTraverser traverser, Component child, boolean enter) {
    traverser.visit(child, enter);
  }
}
