/*
 * Extends the table filter so that table headers are also kept from the caller's visitor, always
 * with container listening on.
 */
package obtator.trader.common.traverse;

import java.awt.Component;
import java.awt.Container;

import javax.swing.table.JTableHeader;

/**
 * A {@link TableAwareTraverser} that also ignores {@link ComponentVisitor#enter} and {@link ComponentVisitor#exit}
 * calls for {@link JTableHeader}s
 */
class TableHeaderTraverser
        extends TableAwareTraverser {

    static Traverser createForHeaders(ComponentVisitor componentVisitor, Container container) {
        return new TableHeaderTraverser(componentVisitor, container, true);
    }

    private TableHeaderTraverser(ComponentVisitor componentVisitor, Container container,
            boolean listen) {
        super(componentVisitor, container, listen);
    }

    /**
     * In default mode a component passes only if the table rule accepts it and it is not a
     * JTableHeader, so a header whose parent is not a table is rejected here even though the
     * parent rule lets it through. In enhanced mode the superclass result is returned unchanged.
     */
    @Override
    boolean accepts(Component component) {
        var isDefaultFontSizing = FontScaler.isDefaultFontSizing();

        boolean cond;
        cond = super.accepts(component);
        if (isDefaultFontSizing) {
            if (!cond) {
                return false;
            }
            cond = component instanceof JTableHeader;
        }
        if (!isDefaultFontSizing) {
            return cond;
        }

        return !cond;
    }
}
