/*
 * Dialog whose onDisplayed call blocks until the dialog is disposed, using a future that dispose
 * completes. Showing goes through ClientFlags.show without blocking or delay, and closing the
 * window routes to dispose, which may reopen the welcome dialog when the shared rememberChoice
 * flag is set.
 */
package obtator.jutils;

import java.awt.Frame;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;

import obtator.feature.welcome.WelcomeDialogs;
import obtator.jauthentication.AuthHandler;
import obtator.jclient.ClientFlags;
import obtator.jsetting.AppSettings;
import obtator.jtscomponents.WindowShowConfig;

final class InputWaitDialog extends WindowState {
   private CompletableFuture doneFuture;
   final AtomicBoolean rememberChoice;

   InputWaitDialog(Frame frame, String title, boolean modal, JOptionPane content, AtomicBoolean rememberChoice) {
      super(frame, title, modal, content, null);
      this.doneFuture = new CompletableFuture();
      this.rememberChoice = rememberChoice;
   }

   @Override
   public void setVisible(boolean visible) {
      WindowShowConfig builder = new WindowShowConfig();
      builder.setVisible(visible);
      builder.setBlocking(false);
      builder.setDelay(0);
      builder.setOnClose(this::closeDialog);
      ClientFlags.show(this, builder);
   }

   @Override
   public void onDisplayed() {
      try {
         // Blocks the calling thread until dispose completes doneFuture; an interrupt restores the
         // thread's interrupt flag and stops the wait.
         this.doneFuture.get();
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
         AppLog.logMessage("Error on input wait" + e);
      } catch (ExecutionException e) {
         AppLog.logMessage("Error on input wait" + e);
      }

   }

   @Override
   public void dispose() {
      // Completed before the disposed check so that a waiter in onDisplayed is released even when
      // dispose is called again.
      this.doneFuture.complete(null);
      if (this.disposed) {
         return;
      }

      this.setVisible(false);
      // The welcome dialog is shown again only when a choice was remembered, the dialog exists and
      // the auth handler is ready.
      if (this.rememberChoice.get() && WelcomeDialogs.getDialog() != null) {
         AuthHandler auth = AppSettings.getInstance().getAuthHandler();
         if (auth != null && AppSettings.getInstance().getAuthHandler().isReady()) {
            WelcomeDialogs.getDialog().setVisible(true);
         }
      }

      super.dispose();
      this.disposed = true;
   }

   private void closeDialog() {
      this.dispose();
   }
}
