package obtator.jauthentication;

/**
 * Kind of a server message shown to the user, with its one-letter code.
 */
public enum MessageType {
    INFO("I"),
    WARNING("W"),
    ERROR("E");

    private final String code;

    MessageType(String code) {
        this.code = code;
    }

    public String code() {
        return code;
    }
}
