/*
 * Creates cipher sessions, either plainly or with a test-mode flag kept in static state across
 * calls, and wraps a session in a message cipher.
 */
package obtator.jauthentication.crypt;

import java.util.concurrent.atomic.AtomicBoolean;

import obtator.jsetting.IniFile;

public class CipherContextFactory {

	private static final AtomicBoolean initialized = new AtomicBoolean();
	private static boolean testMode;

	public static CipherSession create(final int version) {
		return new CipherContext(version);
	}

	/**
	 * Synchronized because it writes the static testMode. Without debug, only the first test-mode
	 * request reads the INI file; later calls reuse the stored flag, which stays false until that
	 * read.
	 */
	public static synchronized CipherSession createChecked(final int version, final boolean isTestMode) {
		boolean LOCAL_INSTRUMENTATION = CipherInitResult.isDebugEnabled();
		boolean isTestModeChecked = isTestMode;

		if (!LOCAL_INSTRUMENTATION) {
			if (isTestMode) {
				isTestModeChecked = initialized.compareAndSet(false, true);
			}

			if (isTestModeChecked) {
				final IniFile iniFile = new IniFile();
				testMode = iniFile.isTestMode();
			}
		} else {
			testMode = isTestModeChecked;
		}
		return new CipherContext(version, testMode);
	}

	public static MessageCipher createWrapper(final CipherSession cipherSession, final boolean enableInstrumentation) {
		return new ContextWrapper(cipherSession, enableInstrumentation);
	}
}
