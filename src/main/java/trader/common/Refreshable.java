package trader.common;

/**
 * Something that lays itself out or reloads its state again on request.
 */
public interface Refreshable {

	void refresh();
}
