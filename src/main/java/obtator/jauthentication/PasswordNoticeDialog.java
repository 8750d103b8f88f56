/*
 * Shows password notices (expiry warning, expired password, lockout) as HTML text in one shared
 * frame. The schedule methods post work to the Swing event thread. Each matching show method
 * clears any current text and calls showNotice, which reuses the visible frame or builds a new
 * one, sets the message and an optional callback, and brings the frame forward. Links in the text
 * open the password-change or customer-service page. The callback is run through invokeCallback,
 * which also drops the shared instance so that the next notice starts from a new frame.
 */
package obtator.jauthentication;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLEditorKit;

import obtator.jtscomponents.ButtonBar;
import obtator.jutils.AppLog;
import obtator.ji18n.Localizer;
import obtator.trader.action.ButtonAction;
import obtator.trader.common.LauncherImages;
import obtator.trader.common.UiComponents;
import obtator.trader.common.tag.CompetitionTags;
import obtator.trader.common.url.MiscUrls;

public class PasswordNoticeDialog extends JFrame {
   /**
    * The frame shown by the last notice; runCallback resets it to null.
    */
   private static PasswordNoticeDialog instance;
   private final JTextPane noticePane;
   /**
    * runCallback runs this at most once and then clears it; each showNotice replaces it.
    */
   private Runnable callback;

   private PasswordNoticeDialog() {
      super(Localizer.getString("Password_Notice"));
      this.setIconImage(LauncherImages.APP_ICON.getImage());
      this.setResizable(false);
      Container cp = this.getContentPane();
      // Axis 1 is Y_AXIS, so the spacer, text, filler, buttons and spacer stack from top to
      // bottom.
      cp.setLayout(new BoxLayout(cp, 1));
      this.noticePane = new JTextPane();
      this.noticePane.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
      this.noticePane.setEditorKit(new HTMLEditorKit());
      this.noticePane.setEditable(false);
      this.noticePane.putClientProperty("JEditorPane.honorDisplayProperties", true);
      this.noticePane.setFont(UIManager.getFont("TextField.font"));
      this.noticePane.setBackground(UiComponents.getPanelBackground());
      // The text colour of the launcher's dialogs; left to the look and feel, a read-only pane is pale.
      this.noticePane.setForeground(UIManager.getColor("ModernLaucherText.foreground"));
      this.noticePane.addHyperlinkListener(this::onHyperlink);
      ButtonAction closeButtonAction = new CloseDialogAction(this, CompetitionTags.CLOSE);
      UiComponents.bindCloseAction(this, closeButtonAction);
      this.setDefaultCloseOperation(2);
      this.addWindowListener(new WindowCloseListener(this));
      ButtonBar buttonPanel = new ButtonBar();
      // Axis 2 is LINE_AXIS; the glue on both sides of the close button keeps it centered in the
      // row.
      buttonPanel.setLayout(new BoxLayout(buttonPanel, 2));
      buttonPanel.add(UiComponents.createFiller());
      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.add(closeButtonAction.createButton());
      buttonPanel.add(UiComponents.createSpacer());
      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.layoutButtons();
      cp.add(UiComponents.createSpacer());
      cp.add(this.noticePane);
      cp.add(UiComponents.createFiller());
      cp.add(buttonPanel);
      cp.add(UiComponents.createSpacer());
   }

   private void runCallback() {
      boolean isServerSide = Flags.isServerMode();
      // This is cleared before the callback runs, so a notice raised from inside the callback gets
      // a new frame rather than this closing one.
      instance = null;
      if (isServerSide || this.callback != null) {
         // A failing callback is logged and does not stop the callback from being cleared.
         try {
            this.callback.run();
         } catch (Exception ex) {
            AppLog.logErrorThrowable(ex);
         }

         this.callback = null;
      }

   }

   public void showRelativeTo(Component parent) {
      boolean isServerSide = Flags.isServerMode();
      // In client mode, with no parent, the frame sits near the screen's top-left corner at (0,
      // 20); with a parent it is centered on the parent.
      if (null == parent) {
         this.setLocation(new Point(0, 20));
         if (isServerSide) {
            this.setLocationRelativeTo(parent);
         }
      } else {
         this.setLocationRelativeTo(parent);
      }

      this.setVisible(true);
      this.toFront();
   }

   private void clearText() {
      this.noticePane.setText("");
   }

   private void setMessage(String msg) {
      this.noticePane.setText(msg);
      // pack runs after setText so that the frame resizes to the new message's preferred size.
      this.pack();
      this.repaint();
   }

   public static boolean isNoticeShowing() {
      boolean isClientSide = Flags.isNotServerMode();
      // In client mode with no frame yet this returns false; otherwise it reports whether the
      // current frame is visible.
      return isClientSide && instance == null ? false : instance.isVisible();
   }

   public static void scheduleExpiryNotice(final long daysRemaining, final Component parent) {
      // invokeLater defers the showing to the Swing event thread, so the schedule methods can be
      // called from any thread.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            PasswordNoticeDialog.showExpiryNotice(daysRemaining, parent);
         }
      });
   }

   public static void schedulePasswordExpired(final Component parent, final Runnable callback) {
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            PasswordNoticeDialog.showExpired(parent, callback);
         }
      });
   }

   public static void scheduleLockout(final Component parent, final Runnable callback) {
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            PasswordNoticeDialog.showLockout(parent, callback);
         }
      });
   }

   private static void showMessage(String msg) {
      showNotice(msg, (Component)null, (Runnable)null);
   }

   private static void showNotice(String msg, Component parent, Runnable callback) {
      boolean isClientSide = Flags.isNotServerMode();
      if (isClientSide) {
         // A frame that exists but is hidden is not reused; a new one replaces it.
         if (!isNoticeShowing()) {
            instance = new PasswordNoticeDialog();
         }

         instance.setMessage(msg);
         // The new callback, which may be null, replaces whatever the reused frame held.
         instance.callback = callback;
         instance.showRelativeTo(parent);
         instance.toFront();
         instance.requestFocus();
      }

   }

   private static void showLockout(Component parent, Runnable callback) {
      boolean isClientSide = Flags.isNotServerMode();
      if (isClientSide) {
         if (instance != null) {
            instance.clearText();
         }

         showNotice(Localizer.getString("Password_lockout"), parent, callback);
      }

   }

   private static void showExpired(Component parent, Runnable callback) {
      boolean isClientSide = Flags.isNotServerMode();
      if (isClientSide) {
         if (instance != null) {
            instance.clearText();
         }

         showNotice(Localizer.getString("Password_expired"), parent, callback);
      }

   }

   private static void showExpiryNotice(long daysRemaining, Component parent) {
      boolean isServerSide = Flags.isServerMode();
      if (isServerSide) {
         instance.clearText();
      } else if (instance != null) {
         instance.clearText();
      }

      // The day count is inserted with String.valueOf, so 5 becomes "5" in the Password_to_expire
      // text; expiry warnings carry no callback.
      showNotice(Localizer.getFormattedString("Password_to_expire", String.valueOf(daysRemaining)), parent, (Runnable)null);
   }

   private void onHyperlink(HyperlinkEvent e) {
      boolean isClientSide = Flags.isNotServerMode();
      // Only clicks (ACTIVATED) count, and hover events are ignored. In client mode a description
      // containing #change_pass opens the password-change page, and one containing #contact_cs
      // opens the customer-service page, both from the text pane.
      if (HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType())) {
         String urls = e.getDescription();
         boolean linkMatches = urls.contains("#change_pass");
         if (isClientSide) {
            if (linkMatches) {
               MiscUrls.passChangeIb.openFrom(this.noticePane);
               return;
            }

            linkMatches = urls.contains("#contact_cs");
         }

         if (linkMatches) {
            MiscUrls.customerService.openFrom(this.noticePane);
         }
      }

   }

   /**
    * Package entry point for running the dialog's pending callback from outside the class.
    */
   static void invokeCallback(PasswordNoticeDialog dialog) {
      dialog.runCallback();
   }
}
