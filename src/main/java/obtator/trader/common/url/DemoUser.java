package obtator.trader.common.url;

/**
 * A demo login offered in the login window's demo list: the user name to log in with and the
 * demo type shown for it.
 */
public class DemoUser {

    private final String userName;
    private final String type;

    public DemoUser(String userName, String type) {
        this.userName = userName;
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public String getDemoType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DemoUser)) {
            return false;
        }
        DemoUser other = (DemoUser) o;
        return java.util.Objects.equals(userName, other.userName) && java.util.Objects.equals(type, other.type);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(userName, type);
    }

    /**
     * The combo box shows the type, or the user name when there is no type.
     */
    @Override
    public String toString() {
        return type == null || type.isEmpty() ? userName : type;
    }
}
