/*
 * Checks internet reachability on a background thread by sending HEAD requests to the URL that
 * UrlBase looks up for locales.jar. It then reports CONNECTION_LIVE, CONNECTION_DOWN or NONE to
 * the handler given to validate. validate starts one NamedThread running an IspCheckTask built
 * with this validator, and destroy can cut the check short. Outside testing mode, where
 * statusFlags() is non-null, notifyListener takes and clears the listener under the lock, so the
 * handler hears at most one result, either from the check or from destroy.
 */
package obtator.jconnection.validate;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

import obtator.jconnection.validate.INetworkConnectivityAcceptor.NetworkConnectivityStatus;
import obtator.jsetting.AppSettings;
import obtator.jutils.AppLog;
import obtator.jutils.NamedThread;
import obtator.jutils.StringUtils;
import obtator.trader.common.url.UrlBase;

public class IspConnectivityValidator implements ConnectivityValidator {

	@Override
	public void validate(final INetworkConnectivityAcceptor handler) {
		// Outside testing mode only the first call creates and starts a worker; a later call logs
		// a warning and answers NONE at once. The thread is started after the lock is released.
		boolean testing = NetworkConnectivityStatus.statusFlags() == null;
		NamedThread thread;
		synchronized (this) {
			if (!testing && this.worker != null) {
				// A validator runs its check only once
				thread = null;
			} else {
				if (!testing) {
					this.worker = new NamedThread(new IspCheckTask(this),
							"ValidateISP");
					this.listener = handler;
				}
				thread = this.worker;
				if (testing) {
					StringUtils.setMarkers(new StringUtils[4]);
					thread = null;
				}
			}
		}
		if (!testing && thread == null) {
			AppLog
					.logWarning("ISPConnectivityValidator does not support reuse");
			handler.onResult(NetworkConnectivityStatus.NONE);
			return;
		}
		thread.start();
	}

	@Override
	public void destroy() {
		boolean testing = NetworkConnectivityStatus.statusFlags() == null;
		if (!testing) {
			// Only the first call acts: a pending listener hears NONE, then a live worker is
			// interrupted so that a retry sleep ends early. The check then stops without a second
			// report, because the listener is already gone.
			if (!this.destroyed.compareAndSet(false, true)) {
				return;
			}
			notifyListener(NetworkConnectivityStatus.NONE);
		}
		NamedThread worker = this.worker;
		if (!testing) {
			if (worker != null && worker.isAlive()) {
				worker.interrupt();
			}
			this.worker = null;
		}
	}

	private void checkIsp() {
		boolean testing = NetworkConnectivityStatus.statusFlags() == null;
		// CONNECTION_DOWN is the result if the lookup, or anything else outside the retry loop,
		// throws.
		NetworkConnectivityStatus flag = NetworkConnectivityStatus.CONNECTION_DOWN;
		try {
			UrlBase ispFile = UrlBase.lookup(
					"locales.jar");
			String url;
			if (testing) {
				url = ispFile.getUrl();
			} else {
				url = (ispFile != null && ispFile.getUrl() != null) ? ispFile
						.getUrl() : null;
			}
			// Without a URL, or when HTTPS browsing is off, no request is made and NONE is
			// reported.
			if (!testing && StringUtils.isNotEmpty(url)
					&& AppSettings.getInstance().getConnectionSettings()
							.canBrowseHttpS()) {
				flag = NetworkConnectivityStatus.NONE;
				HttpURLConnection connection = null;
				// Retries until a definitive answer or the attempts run out
				for (int i = 0; i < MAX_ATTEMPTS; ++i) {
					try {
						if (i > 0) {
							Thread.sleep(RETRY_DELAY_MS);
						}
						URL ispURL = AppSettings.getInstance()
								.getConnectionSettings().adjustURL(new URL(url));
						URLConnection urlConnection = ispURL
								.openConnection();
						if (urlConnection instanceof HttpURLConnection) {
							connection = (HttpURLConnection) urlConnection;
							connection.setRequestMethod(REQUEST_METHOD);
							connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
							connection.connect();
						} else {
							AppLog.logWarning("Incorrect URL to check ISP:"
									+ url);
							flag = NetworkConnectivityStatus.NONE;
							break;
						}

						int httpResponseCode = connection.getResponseCode();
						AppLog.logInfo("HTTP Respone Error:"
								+ httpResponseCode);
						// A 200 means live and a 404 means down, and both are final. Any other
						// code, e.g. 503, counts as down and retries, so three such answers report
						// CONNECTION_DOWN.
						switch (httpResponseCode) {
						case HttpURLConnection.HTTP_OK:
							flag = NetworkConnectivityStatus.CONNECTION_LIVE;
							break;
						case HttpURLConnection.HTTP_NOT_FOUND:
							flag = NetworkConnectivityStatus.CONNECTION_DOWN;
							break;
						default:
							flag = NetworkConnectivityStatus.CONNECTION_DOWN;
							continue;
						}
						break;
					} catch (Exception e) {
						// Restores the interrupt status and stops, reporting the last flag.
						if (e instanceof InterruptedException) {
							Thread.currentThread().interrupt();
							break;
						}
						// An unknown host is expected when offline, so only other exceptions are
						// logged with a trace. Otherwise the attempt counts as down and the loop goes on.
						if (!(e instanceof UnknownHostException)) {
							AppLog.logCatching(e);
						}
						AppLog
								.logInfo("Error while checking ISP:"
										+ e.getMessage());
						flag = NetworkConnectivityStatus.CONNECTION_DOWN;
					}
				}
			} else {
				AppLog.logWarning(testing ? url : "No URL was identified");
				flag = NetworkConnectivityStatus.NONE;
			}
		} catch (Exception ex) {
			if (!testing && ex instanceof UnknownHostException) {
				AppLog.logInfo("UnknownHostException while checking ISP:"
						+ ex.getMessage());
			} else {
				AppLog.logErrorThrowable(ex);
			}
			flag = NetworkConnectivityStatus.CONNECTION_DOWN;
		}
		notifyListener(flag);
	}

	private void notifyListener(final NetworkConnectivityStatus result) {
		boolean testing = NetworkConnectivityStatus.statusFlags() == null;
		INetworkConnectivityAcceptor h;
		synchronized (this) {
			h = this.listener;
			this.listener = null;
		}
		if (testing || h != null) {
			h.onResult(result);
		}
	}

	static void runCheck(final IspConnectivityValidator validator) {
		validator.checkIsp();
	}

	private final AtomicBoolean destroyed = new AtomicBoolean(false);

	private NamedThread worker;

	private INetworkConnectivityAcceptor listener;

	/**
	 * At most three attempts, with two 10 s pauses between them and a 30 s connect timeout on
	 * each; HEAD fetches only the status line and headers.
	 */
	private static final int MAX_ATTEMPTS = 3;
	private static final int RETRY_DELAY_MS = 10 * 1000;
	private static final int CONNECT_TIMEOUT_MS = 30 * 1000;
	private static final String REQUEST_METHOD = "HEAD";
}
