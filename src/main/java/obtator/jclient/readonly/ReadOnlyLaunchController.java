/*
 * Contract for tracking read-only launch state: whether read-only is active, pending or in effect,
 * plus the session context, the login view, and the listeners told when availability changes.
 * tryReadOnlyLogin combines these flags to decide whether a read-only login runs.
 */
package obtator.jclient.readonly;

import obtator.jauthentication.AuthListener;
import obtator.jauthentication.AuthSession;
import obtator.jauthentication.ChallengeUi;
import obtator.jauthentication.Dispatcher;
import obtator.jclient.LoginView;

public interface ReadOnlyLaunchController {
	void startReadOnlyLogin(AuthSession session);
	boolean isLoginPending();
	void setLoginPending(boolean loginPending);
	void clearLoginPending();
	boolean isReadOnlyMode();
	void setReadOnlyMode(boolean readOnlyMode);
	boolean isActive();
	void setActive(boolean active);
	boolean canStartReadOnly();
	void addListener(ReadOnlyListener listener);
	void removeListener(ReadOnlyListener listener);
	boolean tryReadOnlyLogin(Dispatcher dispatcher, AuthSession session, AuthListener listener, ChallengeUi challengeUi, int loginAttempt);
	void setAuthFlag(boolean authFlag);
	void setContext(ReadOnlySession context);
	ReadOnlySession getContext();
	boolean hasLaunchState();
	void setLaunchState(LoginView launchState);
	LoginView getLaunchState();
}
