/*
 * Keeps read-only launch state in volatile fields and acts on it. setReadOnlyMode schedules
 * NotifyListenersTask on the Swing thread, and that task reads canStartReadOnly and walks the
 * listener set. startReadOnlyLogin marks a login pending and swaps a soft session token for its
 * read-only copy. tryReadOnlyLogin performs a one-shot login through ReadOnlyChecker, and the
 * static helpers compute SHA-1 over a password hash and a salt.
 */
package obtator.jclient.readonly;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jauthentication.AuthListener;
import obtator.jauthentication.AuthSession;
import obtator.jauthentication.ByteUtils;
import obtator.jauthentication.ChallengeUi;
import obtator.jauthentication.Dispatcher;
import obtator.jauthentication.SessionToken;
import obtator.jauthentication.TokenType;
import obtator.jclient.LoginView;
import obtator.jutils.StringUtils;

public class TwsReadOnlyLaunchController implements ReadOnlyLaunchController {
	private static final Logger LOGGER = LogManager.getLogger(TwsReadOnlyLaunchController.class);
	/**
	 * Global switch: while the guard is set, active cannot become true and canStartReadOnly is
	 * false whenever this is false.
	 */
	public static boolean readOnlyEnabled = true;

	private volatile boolean active;
	private volatile boolean loginPending;
	private volatile boolean readOnlyMode;
	private volatile boolean authFlag;
	private volatile LoginView launchState;
	private volatile ReadOnlySession context;
	private final Set<ReadOnlyListener> listeners = new HashSet();
	private final Runnable notifyTask = new NotifyListenersTask(this);

	@Override
	public boolean isActive() {
		return this.active;
	}

	@Override
	public boolean isReadOnlyMode() {
		return this.readOnlyMode;
	}

	@Override
	public boolean isLoginPending() {
		return this.loginPending;
	}

	@Override
	public ReadOnlySession getContext() {
		return this.context;
	}

	@Override
	public boolean hasLaunchState() {
		return this.launchState != null;
	}

	@Override
	public LoginView getLaunchState() {
		return this.launchState;
	}

	/**
	 * With the guard set, false is stored as is, while true is stored only if readOnlyEnabled is
	 * true.
	 */
	@Override
	public void setActive(boolean active) {
		StringUtils[] guard = ReadOnlyChecker.getGuard();
		if (guard != null) {
			if (!active) {
				this.active = false;
				return;
			}

			active = readOnlyEnabled;
		}

		this.active = active;
	}

	@Override
	public void setContext(ReadOnlySession context) {
		this.context = context;
	}

	@Override
	public void setLaunchState(LoginView launchState) {
		this.launchState = launchState;
	}

	@Override
	public void clearLoginPending() {
		this.loginPending = false;
	}

	@Override
	public void setAuthFlag(boolean authFlag) {
		this.authFlag = authFlag;
	}

	@Override
	public void setLoginPending(boolean loginPending) {
		this.loginPending = loginPending;
	}

	@Override
	public void startReadOnlyLogin(AuthSession as) {
		StringUtils[] guard = ReadOnlyChecker.getGuard();
		this.loginPending = true;
		AuthSession session = as;
		if (guard == null || as != null) {
			SessionToken token = session.getSessionToken();
			if (guard == null || token != null) {
				SessionToken currentToken = token;
				if (guard == null || token.getType() == TokenType.SOFT) {
					if (guard != null) {
						currentToken = token.readOnlyCopy();
					}
					LOGGER.info("In TwsReadOnlyLaunchController-startReadOnlyLogin: changing to read-only token: originalToken={} newReadOnlyToken={}", new Object[]{token, currentToken});
					as.setSessionToken(currentToken);
				}
			}
		}
	}

	@Override
	public void setReadOnlyMode(boolean readOnlyMode) {
		StringUtils[] guard = ReadOnlyChecker.getGuard();
		TwsReadOnlyLaunchController controller = this;
		// An unchanged value returns early without notifying; a change is stored and the listeners
		// are notified later on the event thread.
		if (guard != null) {
			if (controller.readOnlyMode == readOnlyMode) {
				return;
			}

			this.readOnlyMode = readOnlyMode;
			controller = this;
		}

		SwingUtilities.invokeLater(controller.notifyTask);
	}

	@Override
	public boolean canStartReadOnly() {
		StringUtils[] guard = ReadOnlyChecker.getGuard();
		boolean result = this.readOnlyMode;
		if (guard != null) {
			if (!result) {
				return false;
			}

			result = this.active;
		}

		if (guard != null) {
			if (!result) {
				return false;
			}

			result = readOnlyEnabled;
		}

		return result;
	}

	@Override
	public void addListener(ReadOnlyListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public void removeListener(ReadOnlyListener listener) {
		this.listeners.remove(listener);
	}

	@Override
	public boolean tryReadOnlyLogin(Dispatcher dispatcher, AuthSession as, AuthListener listener, ChallengeUi challengeUi, int loginAttempt) {
		StringUtils[] guard = ReadOnlyChecker.getGuard();
		boolean performed = false;
		boolean authFlag = this.authFlag;
		if (guard != null) {
			if (authFlag) {
				if (this.active) {
					if (!as.requiresPassword()) {
						this.authFlag = false;
						ReadOnlyChecker.performReadOnlyLogin(dispatcher, as, listener, challengeUi, loginAttempt);
						performed = true;
					}
				}
			}

			authFlag = performed;
		}

		return authFlag;
	}

	public static BigInteger computeSha1(BigInteger randomSalt, String passwordHash) {
		return computeSha1WithSalt(randomSalt, passwordHash, (String)null);
	}

	/**
	 * With the guard set, hashes the US-ASCII bytes of passwordHash (with optionalSalt appended
	 * when it is not blank), then randomSalt's bytes, each passed through ByteUtils.stripSign. For
	 * example, "ab" with "1" hashes "ab1" first. The digest comes back as a non-negative
	 * BigInteger; any exception is logged and null is returned.
	 */
	public static BigInteger computeSha1WithSalt(BigInteger randomSalt, String passwordHash, String optionalSalt) {
		StringUtils[] guard = ReadOnlyChecker.getGuard();
		BigInteger result = null;

		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			String passwordToUse = optionalSalt;

			try {
				if (guard != null) {
					if (StringUtils.isBlank(passwordToUse)) {
						passwordToUse = passwordHash;
					} else {
						passwordToUse = passwordHash + optionalSalt;
					}
				}
			} catch (Exception e) {
				throw toException(e);
			}

			// The unsigned BigInteger round trip drops any leading zero bytes of the text.
			BigInteger passwordHashBigInt = new BigInteger(1, passwordToUse.getBytes("US-ASCII"));
			sha1.update(ByteUtils.stripSign(passwordHashBigInt.toByteArray()));
			sha1.update(ByteUtils.stripSign(randomSalt.toByteArray()));
			result = new BigInteger(1, sha1.digest());
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}

		return result;
	}

	/**
	 * Returns the live set, not a copy; NotifyListenersTask copies it itself.
	 */
	static Set getListeners(TwsReadOnlyLaunchController launchController) {
		return launchController.listeners;
	}

	private static Exception toException(Exception exception) {
		return exception;
	}
}
