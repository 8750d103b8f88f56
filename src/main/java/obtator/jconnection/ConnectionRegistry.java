package obtator.jconnection;

/**
 * Holds the application's Connection (its main window side) once the application has registered
 * it; null before that.
 */
public final class ConnectionRegistry {
	private static volatile Connection current;

	private ConnectionRegistry() {
	}

	public static Connection getCurrent() {
		return current;
	}

	public static void setCurrent(Connection connection) {
		current = connection;
	}
}
