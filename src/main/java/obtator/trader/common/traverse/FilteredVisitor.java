/*
 * Sits between a ContainerTraverser and the caller's visitor, forwarding each enter or exit to the
 * owning TableAwareTraverser's delegate unless the owner's accepts rejects the component.
 */
package obtator.trader.common.traverse;

import java.awt.Component;

/**
 * A ComponentVisitor that filters out certain components using {@link TableAwareTraverser#accepts}
 */
class FilteredVisitor
        implements ComponentVisitor {
    /**
     * accepts is called through this reference, so a subclass override such as the header filter
     * takes effect.
     */
    final TableAwareTraverser owner;

    FilteredVisitor(TableAwareTraverser tableAwareTraverser) {
        owner = tableAwareTraverser;
    }

    @Override
    public void enter(Component component) {
        var isUseEnhancedFontSizing = FontScaler.isUseEnhancedFontSizing();
        {
            // With enhanced font sizing on, accepts is not consulted and every component is
            // forwarded.
            if (isUseEnhancedFontSizing || owner.accepts(component)) {
            }
            else {
                return;
            }
        }
        TableAwareTraverser.delegateOf(owner).enter(component);
    }

    @Override
    public void exit(Component component) {
        var isUseEnhancedFontSizing = FontScaler.isUseEnhancedFontSizing();
        {
            if (isUseEnhancedFontSizing || owner.accepts(component)) {
            }
            else {
                return;
            }
        }
        TableAwareTraverser.delegateOf(owner).exit(component);
    }
}
