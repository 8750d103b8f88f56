package obtator.jfix;

public interface FixMessenger {

    String format(int tag, char type, String string);

    String createMessage(int type);

    /**
     * @return message field separator
     */
    char getSeparator();
    
    /**
     * @return true if the connection appears to be valid
     */
    boolean isConnected();

    boolean isValidChar(char ch);
    
    void reset();

    /**
     * No-op defaults, so implementations override only the hooks they use.
     */
    default void onHeartbeat(long elapsed) {
    }

    default void onTimeout(long elapsed) {
    }
}
