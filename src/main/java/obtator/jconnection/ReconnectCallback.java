package obtator.jconnection;

/**
 * The choice in the reconnect (demo user not allocated) prompt.
 */
public interface ReconnectCallback {

	void onReconnect();

	void onClose();
}
