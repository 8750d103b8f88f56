package obtator.jclient;

/**
 * What the login form offers: the normal login, or the demo request with its captions.
 */
enum LoginMode {
    STANDARD,
    DEMO;

    /**
     * The store-settings row is offered outside the compact display.
     */
    boolean addRemoteSettings(final boolean compact) {
        return !compact;
    }

    boolean addDemoCaptionFields() {
        return this == DEMO;
    }
}
