package obtator.jclient.context;

/**
 * What the running application knows about where and for whom it runs.
 */
public interface IApplicationContext {

    /**
     * The kind of user a session belongs to. QA and enterprise users may trace; a restricted user
     * gets restricted logging.
     */
    enum UserScope {
        RETAIL(false),
        QA(false),
        ENTERPRISE(false),
        RESTRICTED(true);

        private final boolean restricted;

        UserScope(final boolean restricted) {
            this.restricted = restricted;
        }

        public boolean isRestrictedUserScope() {
            return this.restricted;
        }
    }

    UserScope getUserScope();
}
