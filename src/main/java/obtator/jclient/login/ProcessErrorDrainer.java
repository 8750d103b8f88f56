/*
 * Runs on its own named thread to consume a child process's error output. Errors from reading or
 * closing the stream are logged as MAC address resolution failures.
 */
package obtator.jclient.login;

import java.io.IOException;
import java.io.InputStream;

import obtator.jutils.NamedThread;

// reads the process error stream to its end, then closes it
final class ProcessErrorDrainer extends NamedThread
{
	final Process process;

	ProcessErrorDrainer(final String name, final Process process) {
		super(name);
		this.process = process;
	}
	
	@Override
	public void run() {
		try {
			final InputStream errorStream = this.process.getErrorStream();
			try {
				// Each byte is discarded; -1 marks the end of the stream.
				int c = errorStream.read();
				while (c != -1) {
					c = errorStream.read();
				}
			} catch (IOException e) {
				throw asIoException(e);
			}
			errorStream.close();
		} catch (IOException e) {
			MacAddressResolver.getLogger().error("Error resolving MAC address.", e);
		}
	}

	/**
	 * Returns the same exception, so the outer catch logs it.
	 */
	private static IOException asIoException(IOException e) {
		return e;
	}
}
