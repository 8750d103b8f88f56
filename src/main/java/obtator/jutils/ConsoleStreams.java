package obtator.jutils;

import java.io.PrintStream;

/**
 * wrapper for {@link System#out} and {@link System#err}.
 */
public class ConsoleStreams {
	/** {@link System#out} */
	private static final PrintStream out = System.out;

	/** {@link System#err} */
	private static final PrintStream err = System.err;

	/** reference to {@link System#out} */
	public static PrintStream getOut() {
		return ConsoleStreams.out;
	}

	/** reference to {@link System#err} */
	public static PrintStream getErr() {
		return ConsoleStreams.err;
	}
}
