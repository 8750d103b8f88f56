package obtator.jclient;

/**
 * The login form as the window uses it: compact (the demo radio row hidden) or full, and active
 * or locked while a login runs.
 */
class CollapsibleFormPanel extends LoginPanel {

    private boolean compact = true;

    CollapsibleFormPanel(final BaseLoginWindow window) {
        super(window);
    }

    void setCompact(final boolean compact) {
        this.compact = compact;
        this.revalidate();
    }

    boolean isCompact() {
        return this.compact;
    }

    /**
     * Enables or locks the controls of the form; the cancel button stays usable.
     */
    void setActive(final boolean active) {
        this.parent.getLoginButton().setEnabled(active);
        this.parent.getLoginField().setEditable(active);
        this.parent.getPasswordField().setEditable(active);
    }
}
