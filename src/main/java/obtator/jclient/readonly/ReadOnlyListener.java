/*
 * Callback that receives the new read-only availability whenever it may have changed.
 */
package obtator.jclient.readonly;

public interface ReadOnlyListener {
	void onReadOnlyChanged(boolean readOnly);
}
