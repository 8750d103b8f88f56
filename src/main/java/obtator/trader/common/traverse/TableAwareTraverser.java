/*
 * Wraps the caller's visitor in a FilteredVisitor and drives it with a ContainerTraverser, adding
 * table filtering at the visitor level on top of the renderer filtering the walk already does.
 * start and stop only forward to that inner traverser. The FilteredVisitor calls back into accepts
 * for the rule and into delegateOf for the target, and subclasses narrow the rule by overriding
 * accepts.
 */
package obtator.trader.common.traverse;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTable;

import obtator.jutils.StringUtils;

/**
 * A {@link Traverser} that ignores {@link ComponentVisitor#enter} and {@link ComponentVisitor#exit}
 * calls for tables and for direct children of tables
 */
class TableAwareTraverser
        implements Traverser {
    private final ComponentVisitor delegate;
    private final Traverser traverser;

    /**
     * Set only in default font-sizing mode; in enhanced mode the wrapper exists only inside the
     * inner traverser and this field stays null.
     */
    private ComponentVisitor wrapper;

    static Traverser create(ComponentVisitor visitor, Container container) {
        return new TableAwareTraverser(visitor, container, true);
    }

    /**
     * The mode is read once here. In default mode the listen flag picks the listening or the
     * non-listening walk, while in enhanced mode the walk never listens, whatever listen says.
     */
    TableAwareTraverser(ComponentVisitor visitor, Container container, boolean listen) {
        var isDefaultFontSizing = FontScaler.isDefaultFontSizing();
        delegate = visitor;
        Traverser traverser;
        final ComponentVisitor wrapper;

        wrapper = new FilteredVisitor(this);
        if (isDefaultFontSizing) {
            this.wrapper = wrapper;
            if (listen) {
                traverser = ContainerTraverser.createWithListener(this.wrapper, container);
            } else {
                traverser = ContainerTraverser.create(this.wrapper, container);
            }
        } else {
            traverser = ContainerTraverser.create(wrapper, container);
        }
        this.traverser = traverser;
        if (!isDefaultFontSizing) {
            StringUtils.register(new StringUtils[5]);
        }
    }

    /**
     * In default mode a JTable and any component whose parent is a JTable are rejected and
     * everything else is accepted; a scroll pane holding a table passes, for example, while the
     * table itself does not. In enhanced mode the result is simply whether the component is a
     * JTable.
     */
    boolean accepts(Component component) {
        var isDefaultFontSizing = FontScaler.isDefaultFontSizing();

        boolean cond;

        cond = component instanceof JTable;
        if (isDefaultFontSizing) {
            if (cond) {
                return false;
            }
            cond = component.getParent() instanceof JTable;
        }
        if (!isDefaultFontSizing) {
            return cond;
        }

        return !cond;
    }

    @Override
    public void start() {
        traverser.start();
    }

    @Override
    public void stop() {
        traverser.stop();
    }

    /**
     * Gives FilteredVisitor the caller's unfiltered visitor.
     */
    static ComponentVisitor delegateOf(TableAwareTraverser tableAwareTraverser) {
        return tableAwareTraverser.delegate;
    }
}
