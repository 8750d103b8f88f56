package obtator.jutils;

/**
 * Supplies a {@link Thread}.
 */
public interface ThreadProvider {

	/**
	 * Returns a thread object.
	 */
	Thread createThread();

}
