package obtator.jconnection;

import java.awt.Font;
import java.awt.Window;
import java.util.Locale;

import obtator.jclient.login.LoginSession;
import obtator.ji18n.Localizer;

/**
 * Callback object for connection manager from login UI.
 */
public interface Connection
{
  /**
   * Provides connection manager with callback for run-time disconnected
   * session.
   *
   * @param dd disconnect details
   */
  void showDisconnect(DisconnectDetails dd);

  /**
   * Hides UI.
   */
  void hide();

  /**
   * Closes UI without processing possible veto or user confirmation.
   */
  void dispose();

  /**
   * @param visible whether UI should be made visible
   */
  void setVisible(boolean visible);

  /**
   * Attempts to bring UI to largest size possible without exceeding screen
   * real-estate
   */
  void refresh();

  /**
   * @return UI title to avoid accessing real UI thread
   */
  String getTitle();

  /**
   * @return this method is used for both lock down checking and TWS Ready
   *         (optimistic login mode). True - if  no lock down in place or
   *         "TWS Ready" mode.
   */
  boolean isEnabled();

  /**
   * @return window that represents login UI
   */
  Window getWindow();

  /**
   * Notification from connection manager that specified status code should be
   * used as HTTP read message (instead of default "Reading data...").
   *
   * @param status status message to display.
   */
  void setStatus(String status);

  /**
   * @return login model underneath the UI
   */
  LoginSession getLoginModel();

  /**
   * @param feature feature to check
   * @return whether feature is supported by connection UI
   */
  boolean isFeatureEnabled(int feature);

  /**
   * Special feature to delay automated re-connections/solicits while login in
   * progress.
   * 
   * @return true if connection is visible (i.e. initial or reconnecting) and
   *         should not be disturbed
   */
  boolean isBusy();

  /**
   * @return translator for knock-off UIs which want to retrieve rendered
   *         left-to-right messages
   */
  Localizer getTranslator();

  /**
   * Special way to detect demo users prior to API login
   * 
   * @return whether paper trading mode selected
   */
  boolean isDemo();

  /**
   * @return UI font for knock-off UIs to sync-up appearance
   */
  Font getFont();

  /**
   * Reports state of compact UI
   * 
   * @return true if TWS is in compact state
   */
  boolean isCompact();

  /**
   * @return true if TWS is minimized or in iconized state
   */
  boolean isMinimized();
  
  /**
   * UI locale
   * @return locale
   */
  Locale getLocale();
  
  /**
   * Connection state flags reported by the login UI to the connection manager, next to isBusy()
   * and isEnabled().
   */
  boolean isOffline();
  boolean isReconnecting();
  boolean isConnected();
  /**
   * Returns the stream request settings, which are separate from the login model returned by
   * getLoginModel().
   */
  StreamRequest getConfig();
  boolean isClosing();

  /**
   * Closes the application side; exit says whether the process ends with it.
   */
  void shutdown(boolean exit);

  boolean isShuttingDown();

  /** True when the splash may show the support link (HTML) content. */
  boolean isSupportLinkEnabled();

  /** The session the file dialogs remember their directories in. */
  ConnectionSession getSession();

  /** Where the service loggers of the application write. */
  String getLogDirectory();
}
