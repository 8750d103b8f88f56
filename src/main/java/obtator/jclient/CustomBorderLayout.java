package obtator.jclient;

import java.awt.BorderLayout;
import java.awt.Container;

class CustomBorderLayout extends BorderLayout {
 
    final ContainerLayouter owner;
    
    private CustomBorderLayout(ContainerLayouter owner) {
        this.owner = owner;
    }

    /**
     * All placement goes to owner; BorderLayout's own placement is never used.
     */
    @Override
    public void layoutContainer(Container target) {
        owner.layoutComponents(target);
    }

}
