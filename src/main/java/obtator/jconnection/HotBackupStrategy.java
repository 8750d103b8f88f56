package obtator.jconnection;

/**
 * Whether the login moves over the hot-backup peers of its server.
 */
public enum HotBackupStrategy {
	OFF,
	ON;

	public boolean on() {
		return this == ON;
	}
}
