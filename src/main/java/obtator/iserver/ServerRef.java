package obtator.iserver;

/**
 * Names the client a piece of state belongs to when one server process serves several clients;
 * the launcher has one client, DEFAULT.
 */
public final class ServerRef {
    public static final ServerRef DEFAULT = new ServerRef("default");

    private final String name;

    private ServerRef(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "ServerRef[" + name + "]";
    }
}
