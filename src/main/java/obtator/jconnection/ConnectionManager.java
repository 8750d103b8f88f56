package obtator.jconnection;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jclient.login.LoginSession;
import obtator.trader.common.tag.ConnectionStatus;
import obtator.trader.common.url.ConnectionUrlSettings;

/**
 * Picks the server a hot-backup login connects to: the designated host and its generated backup
 * peers (host-hb1, host-hb2, ...), resolved in the background, walked in order on failures, with
 * the delays of ReconnectDelayCalculator.
 */
public abstract class ConnectionManager {
	private static final Logger LOG = LogManager.getLogger(ConnectionManager.class);
	private static final int MAX_HOT_BACKUP_PEERS = 3;
	private static final int REDIRECT_DELAY_MS = 500;

	private final ReconnectDelayCalculator delays = new ReconnectDelayCalculator();
	private List<Endpoint> chosen = new ArrayList<>();
	private List<Endpoint> peers = new ArrayList<>();
	private int index;
	private Endpoint current;
	private HotBackupResolveTask resolver;
	private PeerChangeListener peerChangeListener;

	protected abstract LoginSession getLogin();

	protected abstract ConnectionUrlSettings getSettings();

	static Logger logger() {
		return LOG;
	}

	public synchronized void setPeerChangeListener(PeerChangeListener listener) {
		this.peerChangeListener = listener;
	}

	/**
	 * Makes endpoint the current server; with hot backup on, its backup peers are generated and
	 * resolved in the background.
	 */
	public synchronized void setCurrent(Endpoint endpoint, HotBackupStrategy strategy) {
		current = endpoint.copy();
		Endpoint designated = ContractMatcher.stripHotBackup(current);
		chosen = strategy != null && strategy.on() ? ContractMatcher.hotBackupPgl(designated, MAX_HOT_BACKUP_PEERS)
				: new ArrayList<>(java.util.Collections.singletonList(designated));
		peers = new ArrayList<>(chosen);
		index = Math.max(0, ContractMatcher.findIndex(current, peers));
		if (resolver != null) {
			resolver.interrupt();
		}
		List<Endpoint> backups = new ArrayList<>();
		backups.add(designated);
		resolver = new HotBackupResolveTask(this, "HotBackupResolve", new ArrayList<>(chosen), backups);
		resolver.start();
	}

	/**
	 * Takes the peers that resolved, when they come from the latest resolution.
	 */
	static void onResolved(ConnectionManager manager, List<Endpoint> resolved, Thread task) {
		PeerChangeListener listener;
		Endpoint active;
		List<Endpoint> usable;
		synchronized (manager) {
			if (task != manager.resolver) {
				return;
			}
			manager.resolver = null;
			usable = ContractMatcher.usableConnections(resolved);
			if (usable.isEmpty()) {
				return;
			}
			manager.peers = new ArrayList<>(usable);
			int found = ContractMatcher.findIndex(manager.current, manager.peers);
			manager.index = Math.max(0, found);
			manager.current = manager.peers.get(manager.index);
			listener = manager.peerChangeListener;
			active = manager.current;
			usable = new ArrayList<>(manager.peers);
		}
		LOG.info("Hot backup peers: {} active {}", ContractMatcher.formatList(usable), active);
		if (listener != null) {
			listener.onPeerChanged(usable, active);
		}
	}

	/** The body of the TargetTask thread: forgets the failures after a final disconnect. */
	static void runTarget(ConnectionManager manager) {
		manager.reset();
	}

	/** A fresh login starts again with the first peer. */
	public synchronized void restart() {
		index = 0;
		if (!peers.isEmpty()) {
			current = peers.get(0);
		}
		delays.clearDisconnectTime();
	}

	public int getRedirectDelay() {
		return REDIRECT_DELAY_MS;
	}

	/** The host of the current server. */
	public synchronized String getPeer() {
		return current == null ? null : current.getHost();
	}

	public synchronized Endpoint getCurrentServer() {
		return current;
	}

	/** The time the authentication may take on the current peer. */
	public synchronized int getAuthTimeout() {
		return delays.getSocketTimeout();
	}

	/**
	 * Moves from the failed endpoint to the next peer and returns the delay before connecting
	 * to it.
	 */
	public synchronized int switchToNext(Endpoint failed) {
		if (peers.isEmpty()) {
			return delays.computeWaitTime(true);
		}
		int found = ContractMatcher.findIndex(failed, peers, index);
		index = ((found < 0 ? index : found) + 1) % peers.size();
		current = peers.get(index);
		int delay = delays.computeNextDelay(chosen, peers, index);
		LOG.info("Switching to hot backup peer {} in {} ms", current, delay);
		return delay;
	}

	/** The delay before the same endpoint is tried again. */
	public synchronized int getRetryDelay(Endpoint endpoint) {
		if (peers.isEmpty()) {
			return delays.computeWaitTime(true);
		}
		int found = ContractMatcher.findIndex(endpoint, peers);
		return delays.computeNextDelay(chosen, peers, found < 0 ? index : found);
	}

	/** The login gave up: stop resolving and forget the failures in the background. */
	public void onFinalDisconnect() {
		synchronized (this) {
			if (resolver != null) {
				resolver.interrupt();
				resolver = null;
			}
		}
		new TargetTask(this, "HotBackupReset").start();
	}

	public synchronized void reset() {
		delays.reset();
	}

	/** Forgets the last disconnect, so a deliberate one does not slow the next attempt. */
	public synchronized void clear() {
		delays.clearDisconnectTime();
	}

	// ---- the network policy the HTTP requests of the launcher ask ----

	/**
	 * Null when a connection to the URL may be made; the launcher restricts no URL.
	 */
	public ConnectionStatus checkCanConnectURL(String url) {
		return null;
	}

	/** The URL to connect to instead of url; the launcher uses URLs as they are. */
	public URL adjustURL(URL url) {
		return url;
	}

	/** Whether HTTPS URLs may be opened (the connectivity check uses one). */
	public boolean canBrowseHttpS() {
		return true;
	}
}
