package obtator.jclient.login;

/**
 * The account a session trades for; null until the server has named it.
 */
public class AccountInfo {
    private final String name;

    public AccountInfo(final String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
