package obtator.jclient;

import java.awt.Container;
import java.awt.FlowLayout;

/**
 * Keeps FlowLayout's sizing but hands component placement to the delegate.
 */
class DelegatingFlowLayout
extends FlowLayout
{
    final LayoutDelegate delegate;

    private DelegatingFlowLayout(LayoutDelegate layoutDelegate)
    {
        delegate = layoutDelegate;
    }

    @Override
    public void layoutContainer(Container container)
    {
        delegate.layoutContainer(container);
    }
}
