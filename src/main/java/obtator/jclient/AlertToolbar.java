package obtator.jclient;

import obtator.jtscomponents.ToolbarComponent;

/**
 * The borderless button of a message panel's tool bar.
 */
class AlertToolbar extends ToolbarComponent {
    AlertToolbar(final ToolbarActions actions) {
        super(actions);
        this.setBorderPainted(false);
        this.setContentAreaFilled(false);
        this.setFocusable(false);
    }
}
