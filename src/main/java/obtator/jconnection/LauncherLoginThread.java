/*
 * Runs one login sequence on its own thread, using a silent background path for non-interactive
 * launchers and an interactive path that drives the welcome dialog's status, countdown and error
 * views. Both paths wait an optional initial socket delay and call startLogin on the connection.
 * On failure they pick a reconnect delay from the backup strategy, sleep, end the attempt through
 * the listener, and loop. Once startLogin returns without throwing, the interactive path hands
 * progress to a LoginProgressHandler and the thread ends. The static accessors at the bottom let
 * other classes in the package read and change the abort flag and the connectivity timer.
 */
package obtator.jconnection;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Timer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.feature.telemetry.Telemetry;
import obtator.feature.welcome.WelcomeDialogs;
import obtator.gstat.GstatMessageManager;
import obtator.iserver.ServerState;
import obtator.ji18n.Localizer;
import obtator.jutils.NamedThread;
import obtator.jutils.StringUtils;
import obtator.jutils.thread.Snoozer;
import obtator.trader.common.tag.ConnectionStatus;
import obtator.trader.common.url.CookbookMode;
import obtator.trader.common.url.ConnectionUrlSettings;

public class LauncherLoginThread extends NamedThread {
   private static final Logger LOGGER = LogManager.getLogger(LauncherLoginThread.class);
   private static final ConnectionStatus CONNECTION_ERROR_TAG = new ConnectionStatus("Connection_error");
   private static final ConnectionStatus CONNECTING_ERROR_TAG = new ConnectionStatus("Connection_error_connecting");
   private static final ConnectionStatus AUTHENTICATING_TAG = new ConnectionStatus("Attempt_N_Authenicating");
   /**
    * Slice length for the initial delay; retry waits use the shorter SHORT_SLEEP_MS slices, so an
    * abort is noticed sooner there.
    */
   private static final int MAX_SLEEP_MS = 1000;
   private static final int SHORT_SLEEP_MS = 250;
   /**
    * Without a backup strategy, a retry count above this marks the network unreachable; with one,
    * the threshold is six.
    */
   private static final int LOW_ATTEMPT_LIMIT = 3;
   private final JTSAuthConnection connection;
   private final int socketDelay;
   /**
    * Volatile so that a write made through setUserAborted from another thread is seen at the next
    * sleep-slice check.
    */
   private volatile boolean userAborted;
   private final LoginListener launcher;
   private final boolean backgroundMode;
   /**
    * Created at most once by scheduleConnectivityCheck and cleared when the user aborts during a
    * retry wait.
    */
   private Timer connectivityTimer;

   public LauncherLoginThread(LoginListener launcher, JTSAuthConnection connection, int socketDelay, boolean backgroundMode) {
      super("Login");
      this.launcher = launcher;
      this.connection = connection;
      this.socketDelay = socketDelay;
      this.backgroundMode = backgroundMode;
   }

   @Override
   public void run() {
      LOGGER.info("Starting launcher login thread");
      // Non-interactive launchers skip every dialog update except the final attempt count.
      if (!this.launcher.isInteractive()) {
         this.loginInBackground();
      } else {
         this.performLogin();
      }

      // Runs after either path returns, whether it succeeded, was aborted or was interrupted.
      WelcomeDialogs.setLoginAttempt(this.launcher.getRetryCount());
      LOGGER.info("Terminating launcher login thread");
   }

   private void performLogin() {
      // Reset so that an abort left over from an earlier run does not stop this one.
      this.userAborted = false;
      WelcomeDialogs.prepare();
      WelcomeDialogs.setCancelHandler(new ResumeTask(this));
      Snoozer.submitDaemon(100, new StepZeroTask(this));
      boolean hostUnreachable = false;
      boolean keepTrying = true;

      while (keepTrying) {
         Exception error;
         try {
            boolean firstAttempt = this.launcher.getRetryCount() == 1;
            // The initial delay applies to every attempt in background mode, but otherwise only to
            // the first attempt.
            if (this.socketDelay > 0 && (this.backgroundMode || firstAttempt)) {
               this.updateWelcomeStatus();
               if (this.backgroundMode) {
                  WelcomeDialogs.showStatus(Localizer.get("Step0"), false);
               }

               this.showWaitSeconds(this.socketDelay);
               // initial delay, checked for a user abort once per second
               for (int remaining = this.socketDelay; remaining > 0; remaining -= MAX_SLEEP_MS) {
                  // For example, a socketDelay of 2500 sleeps 1000, 1000 and 500, so an abort is
                  // seen within about a second.
                  Thread.sleep(Math.min(remaining, MAX_SLEEP_MS));
                  if (this.userAborted) {
                     this.connection.abortLogin(this.connection.getLoginState(), "User abort");
                     keepTrying = false;
                     return;
                  }
               }
            }

            // The delay handed to startLogin comes from the connection config only when the backup
            // strategy is on; otherwise it is zero.
            int delay = this.launcher.getBackupStrategy().on() ? this.connection.getConnectionConfig().getSocketDelay() : 0;
            LOGGER.info("LauncherLoginThread.runLoginWithUI()[hotBackupStrategy={},loginAttempt={},socketDelay={}].",
               this.launcher.getBackupStrategy(), this.launcher.getRetryCount(), delay);
            if (firstAttempt) {
               WelcomeDialogs.showStatus(Localizer.get("Step0"), false);
            } else {
               // Retries show the numbered error tag in both the error view and the status line.
               String message = CONNECTING_ERROR_TAG.format(String.valueOf(this.launcher.getRetryCount()));
               WelcomeDialogs.showError(message, "connect", "reconnect");
               WelcomeDialogs.showStatus(message, false);
            }

            if (delay > 0) {
               this.showWaitSeconds(delay);
            }

            // Login attempts are reported to telemetry only while the bridge is inactive.
            if (!ServerState.getBridge().isActive()) {
               Telemetry.getInstance().loginTracker().onLoginAttempt(this.launcher.getRetryCount());
            }

            this.connection.startLogin(delay);
            String status = firstAttempt
               ? Localizer.get("Authenicating")
               : AUTHENTICATING_TAG.format(String.valueOf(this.launcher.getRetryCount()));
            WelcomeDialogs.showStatus(status, false);
            // The countdown now shows the authentication timeout, rounded up to whole seconds.
            this.showWaitSeconds((int)this.connection.getAuthenticationTimer().getTimeoutMs());
            WelcomeDialogs.setLoginHandler(new LoginProgressHandler(this));
            // Success leaves the loop; further progress is handled by the handler registered just
            // above.
            return;
         } catch (InterruptedException e) {
            // Restores the interrupt flag so the thread still reports being interrupted after run
            // finishes.
            Thread.currentThread().interrupt();
            LOGGER.info("Login thread has been interrupted");
            return;
         } catch (Exception e) {
            error = e;
         }

         // Every exception other than an interruption reaches this point, with error holding it.
         this.connection.recordConnectionError(error.toString());
         if (!ServerState.getBridge().isActive()) {
            Telemetry.loginErrors().onConnectError(this.userAborted, error.toString());
         }

         LOGGER.error("Error: creating socket failed: " + this.connection.getCurrentEndpoint() + " mode="
            + this.launcher.getParams().getCookbookMode() + " \n" + error);
         // An abort noticed after a failure stops the login without waiting or retrying.
         if (this.userAborted) {
            this.connection.abortLogin(this.connection.getLoginState(), error.toString());
            return;
         }

         int retryDelay;
         if (this.launcher.getBackupStrategy().on()) {
            // The compound assignment keeps hostUnreachable true for the rest of this method once
            // any probe reports the endpoint unreachable.
            hostUnreachable |= NetworkProbe.isUnreachable(this.connection.getCurrentEndpoint());
            if (hostUnreachable || this.launcher.getRetryCount() > 6) {
               this.connection.onNetworkConnectionDeemUnreachable();
            }

            retryDelay = this.connection.getBackupReconnectDelay();
         } else {
            // Without a backup strategy, auto-reconnect is turned off and the connection is reset
            // before the plain reconnect delay is used.
            this.connection.setAutoReconnect(false);
            this.connection.resetConnection();
            retryDelay = this.connection.getReconnectDelay();
            if (this.launcher.getRetryCount() > LOW_ATTEMPT_LIMIT) {
               this.connection.onNetworkConnectionDeemUnreachable();
            }
         }

         String message = CONNECTION_ERROR_TAG.format(String.valueOf(this.launcher.getRetryCount()));
         this.updateWelcomeStatus();
         WelcomeDialogs.showError(message, "wait", "reconnect");
         this.showWaitSeconds(retryDelay);
         // The check starts only for connectivity-type errors in the default cookbook mode; see
         // scheduleConnectivityCheck.
         this.scheduleConnectivityCheck(error);

         // wait before the next attempt, stopping early if the user aborts
         for (int remaining = retryDelay; remaining > 0; remaining -= SHORT_SLEEP_MS) {
            // A 1000 ms retry delay runs as four 250 ms slices. A false result from
            // StringUtils.sleep ends the method without calling endLogin.
            if (!StringUtils.sleep((long)Math.min(remaining, SHORT_SLEEP_MS))) {
               return;
            }

            if (this.userAborted) {
               this.connection.abortLogin(this.connection.getLoginState(), error.toString());
               keepTrying = false;
               // The field is read into a local before it is cancelled and cleared.
               Timer timer = this.connectivityTimer;
               if (timer != null) {
                  timer.cancel();
                  this.connectivityTimer = null;
               }
               break;
            }
         }

         // This runs after an abort break too, so the attempt is still ended; keepTrying is then
         // false and the loop exits.
         this.launcher.endLogin();
         WelcomeDialogs.setLoginAttempt(this.launcher.getRetryCount());
      }
   }

   private void scheduleConnectivityCheck(Exception error) {
      // A null message becomes empty and is lower-cased, so the text checks below do not depend on
      // case.
      String message = StringUtils.nullToEmpty(error.getMessage()).toLowerCase();
      if (!(this.connection.getParams() instanceof ConnectionUrlSettings)) {
         return;
      }

      // Connection params of any other type or cookbook mode never start the check.
      if (((ConnectionUrlSettings)this.connection.getParams()).getCookbookMode() == CookbookMode.DEFAULT) {
         // An error counts as a connectivity problem by its exception type or by the text of its
         // message.
         boolean connectivityProblem = error instanceof UnknownHostException
            || error instanceof SocketTimeoutException
            || message.contains("unknown host")
            || message.contains("connection timed out");
         if (!connectivityProblem) {
            return;
         }

         Timer timer;
         // Locking on this means that when several calls overlap, only one of them creates and
         // stores a timer.
         synchronized (this) {
            if (this.connectivityTimer != null) {
               timer = null;
            } else {
               timer = new Timer(NamedThread.prefixedName("CheckMiscConnectivity"));
               this.connectivityTimer = timer;
            }
         }

         // only the call that created the timer schedules the check
         if (timer != null) {
            // The first check runs after 500 ms and then repeats every 300000 ms, that is, every
            // five minutes.
            timer.schedule(new ConnectivityCheckTask(this), 500L, 300000L);
         }
      }
   }

   /**
    * Rounds up to whole seconds: 2500 ms shows 3, 1 ms shows 1, and 0 shows 0.
    */
   private void showWaitSeconds(int millis) {
      double value = (double)millis;
      int seconds = (int)Math.ceil(value / 1000.0);
      WelcomeDialogs.setCountdown(seconds);
   }

   /**
    * An existing dialog is shown again; otherwise the statistics peer and user are filled in
    * first, when present, and a new dialog is built.
    */
   private void updateWelcomeStatus() {
      if (WelcomeDialogs.getDialog() != null) {
         WelcomeDialogs.showDialog();
      } else {
         GstatMessageManager statistics = this.launcher.getStatistics();
         if (statistics != null) {
            statistics.setPeer(this.connection.getCurrentEndpoint().getHost());
            statistics.setUser(this.connection.getLoginInfo().getLogin(), JTSAuthConnection.getSessionHandler(this.connection).getSessionInfo());
         }

         WelcomeDialogs.createDialog(this.launcher.getLoginModel().getStatistics(), this.launcher.getStatistics());
      }

      WelcomeDialogs.setLoginAttempt(this.launcher.getRetryCount());
   }

   private void loginInBackground() {
      while (true) {
         try {
            // && binds tighter than ||, so background mode sleeps on every attempt, even when
            // socketDelay is 0; otherwise only a first attempt with a positive delay sleeps.
            if (this.backgroundMode || this.launcher.getRetryCount() == 1 && this.socketDelay > 0) {
               Thread.sleep(this.socketDelay);
            }

            if (this.launcher.getRetryCount() > 1) {
               LOGGER.info("Login in progress(in background) (attempt #{})", this.launcher.getRetryCount());
            }

            int delay = this.launcher.getBackupStrategy().on() ? this.connection.getConnectionConfig().getSocketDelay() : 0;
            this.connection.startLogin(delay);
            return;
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            LOGGER.info("Login thread has been interrupted");
            return;
         } catch (Exception e) {
            // Unlike the interactive path, failures here are only logged, with no error recording,
            // telemetry or unreachable checks.
            LOGGER.error("Error: creating socket failed in mode={}", this.launcher.getParams().getCookbookMode(), e);
            int retryDelay;
            if (this.launcher.getBackupStrategy().on()) {
               retryDelay = this.connection.getBackupReconnectDelay();
            } else {
               this.connection.setAutoReconnect(false);
               this.connection.resetConnection();
               retryDelay = this.connection.getReconnectDelay();
            }

            // The whole retry delay is one sleep, with no abort polling.
            if (!StringUtils.sleep(retryDelay)) {
               return;
            }

            this.launcher.endLogin();
            WelcomeDialogs.setLoginAttempt(this.launcher.getRetryCount());
         }
      }
   }

   /**
    * The setters return the value they write, so a caller can use the assignment as an expression.
    */
   static boolean setUserAborted(LauncherLoginThread thread, boolean userAborted) {
      thread.userAborted = userAborted;
      return userAborted;
   }

   static Timer getConnectivityTimer(LauncherLoginThread thread) {
      return thread.connectivityTimer;
   }

   static JTSAuthConnection getConnection(LauncherLoginThread thread) {
      return thread.connection;
   }

   static Timer setConnectivityTimer(LauncherLoginThread thread, Timer timer) {
      thread.connectivityTimer = timer;
      return timer;
   }
}
