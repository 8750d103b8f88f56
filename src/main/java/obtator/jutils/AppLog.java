/*
 * Static logging and diagnostics helpers built on one log4j logger, plus small utilities for
 * assertions, fatal exits, stack-trace text, hashing, root-cause unwrapping and disposal. Most
 * methods first read the shared static contexts array, which the static initializer sets to null;
 * the comments below describe that null case unless they say otherwise. dispatchThrowable decides
 * whether a throwable should be reported. It filters contextual warnings by the client context,
 * then defers to a lazily created TimedCache. The many deprecated log methods all forward to the
 * same logger.
 */
package obtator.jutils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.spi.AbstractLogger;
import obtator.iserver.ServerState;
import obtator.jutils.logging.config.LoggingConfig;
import obtator.jutils.thread.TimedCache;
import obtator.trader.common.Disposable;

public class AppLog extends StringUtils {
	/**
	 * Single logger that every logging method here writes to, named after this class.
	 */
	private static final Logger logger = LogManager.getLogger(AppLog.class);

	public static final String PATH_SEPARATOR = "/";

	public static final String QUERY_START = "?";

	public static final String PARAM_ASSIGN = "=";

	public static final String PARAM_SEPARATOR = "&";

	public static final String ELLIPSIS = "...";

	/**
	 * the registered IDiagnostics.
	 */
	private static IDiagnostics diagnostics = null;

	/**
	 * suffix for temporary files.
	 */
	public static final String TEMP_FILE_SUFFIX = ".tws_tmp";

	/**
	 * used when reporting warnings and errors.
	 */
	private static final String ERROR_TAG = "Error";

	/**
	 * error messages.
	 */
	public static final String EXCEPTION_MESSAGE = "Exception occurred";

	public static final String EXCEPTION_MESSAGE_2 = "Exception occurred";

	public static final String EXCEPTION_MESSAGE_3 = "Exception occurred";

	public static final String EXCEPTION_MESSAGE_4 = "Exception occurred";

	/**
	 * created lazily by {@link #dispatchThrowable(Throwable)}.
	 */
	private static TimedCache threadManager = null;

	static {
		// Starts with contexts unset, so methods that check it take their null branch until
		// setContexts supplies an array.
		AppLog.setContexts((StringUtils[]) null);
	}

	/**
	 * Returns the registered IDiagnostics.
	 */
	public static IDiagnostics getDiagnostics() {
		return AppLog.diagnostics;
	}

	protected AppLog() {
	}

	/**
	 * Sets the {@link IDiagnostics}; it is also handed to the logging
	 * configuration unless the server reports it is already started.
	 */
	public static void setDiagnostics(final IDiagnostics diag) {
		StringUtils[] ctxs = getContexts();
		// Only with no contexts is the instance stored, and then a started server skips the
		// appender step; with contexts set it is not stored, but the appender is still added.
		if (ctxs == null) {
			diagnostics = diag;
			if (ServerState.getBridge().isStarted()) {
				return;
			}
		}
		LoggingConfig.addDiagnosticsAppender(diag);
	}

	/**
	 * Returns true when the throwable should be reported; contextual warnings pass only while the
	 * client context is active, and whatever gets through is decided by the shared TimedCache.
	 */
	public static boolean dispatchThrowable(Throwable throwable) {
		boolean isWarning = throwable instanceof SLogging.Warning;
		StringUtils[] ctxs = getContexts();
		if (ctxs == null) {
			if (isWarning) {
				// Without contexts, a non-contextual warning is treated like any other throwable
				// and skips the client-context check.
				isWarning = ((SLogging.Warning) throwable).isContextual();
			}
		}

		// contextual warnings are only passed on while the client context is active
		if (isWarning) {
			if (ctxs != null) {
				return getClientContext().isActive();
			}
			if (getClientContext() == null || !getClientContext().isActive()) {
				return false;
			}
		}

		if (ctxs == null) {
			// Created on first use and kept in the static field, so later calls share its state.
			if (threadManager == null) {
				threadManager = new TimedCache();
			}
		}

		TimedCache mgr = threadManager;
		return mgr.shouldReport(throwable);
	}

	/**
	 * Shuts down shared TimedCache resources through its static hook; the threadManager field
	 * keeps its reference.
	 */
	public static void stopThreads() {
		TimedCache.shutdownShared();
	}

	@Deprecated
	public static void logFormattedInfo(String format, Object... args) {
		logInfo(String.format(format, args));
	}

	@Deprecated
	public static void logInfo(String message) {
		logger.info(message);
	}

	@Deprecated
	public static void logThrowableInfo(Throwable error) {
		StringUtils[] ctxs = getContexts();
		String msg = (ctxs == null && error == null) ? "" : error.getMessage();

		logger.info(msg, error);
	}

	@Deprecated
	public static void logFormattedMessage(String format, Object... args) {
		logMessage(String.format(format, args));
	}

	@Deprecated
	public static void logMessage(final String message) {
		logger.info(message);
	}

	public static void assertTrue(boolean condition) {
		assertCondition(condition, "");
	}

	public static void assertCondition(boolean condition, String message) {
		if (!condition) {
			failAssertion("Assertion failed " + message);
		}

	}

	public static void failAssertion(String message) {
		fatalError(message, new Exception());
	}

	public static void fatalError(String message, final Throwable error) {
		StringUtils[] ctxs = getContexts();

		// Code 1 means a real exit; with code 0 and contexts unset, the error is only logged and
		// the method returns.
		int exitCode = isExitOnFatal() ? 1 : 0;

		if (ctxs == null) {
			if (exitCode == 0) {
				logger.fatal("ERROR - " + message, error);
				return;
			}
			logger.fatal("FATAL ERROR - " + message, error);
		}

		// Reached with code 1 after the FATAL log, or with contexts set for either code, ending
		// the JVM.
		System.exit(exitCode);
	}

	@Deprecated
	public static void logCatching(Throwable t) {
		logger.catching(t);
	}

	@Deprecated
	public static void logCatchingMessage(final String message, final Throwable error) {
		logger.error(AbstractLogger.CATCHING_MARKER, message, error);
	}

	@Deprecated
	public static void logError(final String message, final Throwable error) {
		logger.error(message, error);
	}

	@Deprecated
	public static void logErrorThrowable(Throwable error) {
		logError("Error", error);
	}

	@Deprecated
	public static void logWarningFormatted(String format, Object... args) {
		logWarning(String.format(format, args));
	}

	@Deprecated
	public static void logWarning(String message) {
		// Logs at warn level with ERROR_TAG as the message text and a warning object built by
		// WarningFactory as the argument.
		logger.warn(ERROR_TAG, WarningFactory.newWarning(message));
	}

	@Deprecated
	public static void logWarningFlag(final String message, final boolean flag) {
		logger.warn(ERROR_TAG, WarningFactory.newWarning(message, flag));
	}

	@Deprecated
	public static void logDebugFormatted(String format, Object... args) {
		logDebug(String.format(format, args));
	}

	@Deprecated
	public static void logDebug(final String message) {
		// Messages are never dropped: when debug is disabled they are written at info level
		// instead.
		boolean isLoggable = logger.isDebugEnabled();
		if (isLoggable) {
			logger.debug(message);
		} else {
			logger.info(message);
		}
	}

	@Deprecated
	public static void logDebugMessage(final String message) {
		logDebug(message);
	}

	@Deprecated
	public static void logInfoPlain(String message) {
		logger.info(message);
	}

	@Deprecated
	public static void logInfoFormat(String format, Object... args) {
		logger.info(String.format(format, args));
	}

	@Deprecated
	public static void logDebugArgs(String format, Object... args) {
		logDebug(String.format(format, args));
	}

	@Deprecated
	public static void assertBool(boolean condition) {
		assertCondition(condition, "");
	}

	@Deprecated
	public static void assertWithMessage(boolean condition, String message) {
		assertCondition(condition, message);
	}

	/**
	 * Puts the delimiter only between items, e.g. ["x","y"] with "," gives "x,y"; an empty list
	 * gives an empty string.
	 */
	public static String join(List<String> lines, String delimiter) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < lines.size(); i++) {
			if (i != 0) {
				sb.append(delimiter);
			}

			sb.append(lines.get(i));
		}

		return sb.toString();
	}

	/**
	 * Returns the current stack trace as a {@link String}. lines will be
	 * separated by newline characters.
	 * 
	 * @return the captured trace.
	 */
	public static String currentStackTrace() {
		return captureStackTrace(-1);
	}

	/**
	 * Returns the current stack as a {@link String}, truncating it at most to
	 * the number of frames specified. If the specified frame count is less than
	 * zero, then this effectively becomes the same as calling
	 * {@link #currentStackTrace()}.
	 * 
	 * @param maxLines
	 *            max number of lines to grab.
	 * @return the captured trace.
	 */
	public static String captureStackTrace(int maxLines) {
		// The new Exception's trace starts with this method's own frame, which is dropped after
		// the loop.
		StackTraceElement[] elements = new Exception().getStackTrace();
		List<String> message = new ArrayList<>();

		for (StackTraceElement element : elements) {
			// A positive limit counts down to zero and stops the loop; a negative one never
			// changes, so every frame is kept.
			if (maxLines == 0)
				break;

			message.add(element.toString());
			if (maxLines > 0) {
				maxLines--;
			}
		}

		// Drops the captureStackTrace frame, so a limit of 3 yields only 2 lines, starting with
		// the caller.
		message.remove(0);
		return join(message, "\n");
	}

	@SafeVarargs
	public static <T> int hashAll(final T... objects) {
		// Standard 31-based combination, e.g. hashAll("a","b") is 31*(31*1+97)+98 = 4066.
		return combineHash(1, 31, objects);
	}

	public static <T> int combineHash(final int base, final int multiplier, final T... objects) {
		StringUtils[] ctxs = getContexts();
		int hash = base;
		// With contexts unset, a null array returns the base unchanged.
		if (ctxs == null && objects == null) {
			return hash;
		}

		for (T obj : objects) {
			// Null elements contribute 0 through hashOrZero.
			hash = multiplier * hash + hashOrZero(obj);
			if (ctxs != null) {
				return hash;
			}
		}

		return hash;
	}

	public static int hashOrZero(final Object object) {
		StringUtils[] ctxs = getContexts();
		// With contexts unset, a null object hashes to 0.
		if (ctxs == null && object == null) {
			return 0;
		}
		return object.hashCode();
	}

	/**
	 * The obj argument is not used; only the throwable, unwrapped by consumeRootCause, is logged
	 * as an async error.
	 */
	public static void reportError(final Object obj, final Throwable thrown) {
		consumeRootCause(thrown, AppLog::logAsyncError);
	}

	public static void consumeRootCause(Throwable thrown, final Consumer<Throwable> consumer) {
		StringUtils[] ctxs = getContexts();
		if (ctxs == null) {
			if (thrown == null) {
				return;
			}
			// Only one CompletionException layer is peeled off; if its cause is null, nothing
			// reaches the consumer.
			if (thrown instanceof CompletionException) {
				thrown = thrown.getCause();
			}
		}

		if (thrown != null) {
			consumer.accept(thrown);
		}

	}

	public static void destroyIfDisposable(final Object object) {
		StringUtils[] ctxs = getContexts();
		if (ctxs == null) {
			// With contexts unset, objects that are not Disposable are ignored; Disposable ones
			// have destroy called.
			if (!(object instanceof Disposable)) {
				return;
			}
		}
		((Disposable) object).destroy();
	}

	private static void logAsyncError(final Throwable error) {
		logError("exception occurred while processing async operation", error);
	}

	public static void setContexts(StringUtils[] contexts) {
		AppLog.contexts = contexts;
	}

	public static StringUtils[] getContexts() {
		return contexts;
	}

	/**
	 * Shared static state read by most methods above; null selects their default branches.
	 */
	private static StringUtils[] contexts;
}
