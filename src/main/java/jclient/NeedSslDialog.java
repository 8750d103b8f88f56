/*
 * Shows a modal prompt saying SSL is required, with buttons to reconnect using SSL or to exit.
 * showForConnection defers to showOnEventThread, which wraps the two connections in a
 * ConnectionLoginHandler and calls showDialog with ConnectionType.API. showDialog records the
 * handler by type in the static map and returns early if one is already pending. Otherwise it
 * picks an owner window, and buildLayout assembles the panel from buildMessagePanel and shows it.
 */
package jclient;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Window;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jutils.AppDialog;
import obtator.jconnection.JTSAuthConnection;
import obtator.jconnection.Connection;
import obtator.jutils.StringUtils;
import obtator.jutils.AppLog;
import obtator.trader.common.LauncherImages;
import obtator.ji18n.Localizer;
import obtator.trader.common.LayoutUtils;

public class NeedSslDialog extends JDialog implements AppDialog {
    private static final Logger LOG = LogManager.getLogger(NeedSslDialog.class);
    private static final Font LABEL_FONT = UIManager.getFont("Label.font");
    /**
     * Set only by buildMessagePanel, and only when a stored client setting exists; buildLayout
     * gives this button the initial focus.
     */
    private JButton reconnectButton;
    private JButton exitButton;
    /**
     * The kind of connection that asks for SSL; each kind keeps its own pending handler.
     */
    public enum ConnectionType {
        API
    }

    /**
     * Static, so the pending handler outlives each dialog instance; nothing in this class removes
     * an entry.
     */
    private static final Map<ConnectionType, LoginEventListener> dialogs = new ConcurrentHashMap<>();

    public static void showDialog(Window parentWindow, LoginEventListener connectionHandler, ConnectionType connectionType) {
      NeedSslDialog dialog;

      LOG.info("NeedSslDialog.show() [connectionType={}].", connectionType);
      // put replaces the stored handler even when the call then returns early, so while a dialog
      // is open the map holds the most recent handler for its type.
      LoginEventListener previousHandler = dialogs.put(connectionType, connectionHandler);
      String sslSetting = ClientConfig.getStoredValue();
      // The map only grows here, so once two types are registered, or a type is registered again,
      // every later call returns without showing a dialog.
      if(previousHandler != null || dialogs.size() > 1)
        return;
      if (sslSetting != null && (parentWindow != null)) {
         parentWindow.toFront();
      }
      if (sslSetting != null && (parentWindow instanceof JFrame)) {
         dialog = new NeedSslDialog((JFrame)parentWindow);
      }
      else if (sslSetting != null ? parentWindow instanceof JDialog : parentWindow instanceof JFrame) {
         dialog = new NeedSslDialog((JDialog)parentWindow);
      }
      else {
         LOG.error("Unknown parent window type for Need SSL dialog:" + parentWindow);
         dialog = new NeedSslDialog();
      }
      dialog.buildLayout();
   }

   private NeedSslDialog(Dialog owner) throws HeadlessException {
      super(owner);
   }

   private NeedSslDialog(Frame owner) throws HeadlessException {
      super(owner);
   }

   private NeedSslDialog() throws HeadlessException {
   }

   private void buildLayout() {
      // Modality makes setVisible at the end block until the dialog is hidden, so showDialog
      // returns only after the dialog is closed.
      this.setModal(true);
      this.setResizable(false);
      // The window's close box does not hide the dialog; closing is left to the listeners added
      // next, which are given this dialog.
      this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      setTitle(Localizer.translate("Use_SSL_encryption"));
      LayoutUtils.addCloseHandler(this, new TerminateLoginActionListener(this));
      addWindowListener(new TerminateLoginWindowListener(this));
      JPanel northPanel = new JPanel();
      northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.X_AXIS));
      JPanel iconPanel = new JPanel(new BorderLayout());
      iconPanel.add(new JLabel(LauncherImages.WARNING.getIcon()), BorderLayout.NORTH);
      northPanel.add(iconPanel);
      northPanel.add(LayoutUtils.horizontalGap());
      northPanel.add(this.buildMessagePanel());
      northPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
      setContentPane(northPanel);
      pack();
      reconnectButton.requestFocusInWindow();
      StringUtils.centerOnScreen(this);
      setVisible(true);
   }

   private JPanel buildMessagePanel() {
      final String title = Localizer.translate("SSL_Required_Message");
      JTextArea description = new JTextArea(title);

      String sslSetting = ClientConfig.getStoredValue();
      description.setEditable(false);
      // Being unfocusable keeps the text out of the tab order, leaving focus to the buttons; the
      // null cursor makes the area inherit its parent's cursor, so no text-edit cursor shows.
      description.setFocusable(false);
      description.setCursor(null);
      description.setOpaque(false);
      description.setBorder(null);
      // The text colour of the launcher's dialogs; left to the look and feel, a read-only area is pale.
      description.setForeground(UIManager.getColor("ModernLaucherText.foreground"));
      if (sslSetting != null) {
         // Label.font may be absent from the look and feel, in which case the area keeps its own
         // default font.
         if (LABEL_FONT != null) {
            description.setFont(LABEL_FONT);
         }

         reconnectButton = new ReconnectWithSslAction(this,
                 Localizer.translate("Reconnect_using_SSL"));
         exitButton = new TerminateLoginAction(this, Localizer.translate("Exit_Application"));
      }
      JPanel buttonsPanel = new JPanel();
      buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
      buttonsPanel.add(reconnectButton);
      buttonsPanel.add(LayoutUtils.horizontalGap());
      buttonsPanel.add(exitButton);
      JPanel textInfoPanel = new JPanel();
      textInfoPanel.setLayout(new BoxLayout(textInfoPanel, BoxLayout.Y_AXIS));
      textInfoPanel.add(description);
      textInfoPanel.add(LayoutUtils.verticalGap());
      textInfoPanel.add(buttonsPanel);
      return textInfoPanel;
   }

   public static void showForConnection(Window window, JTSAuthConnection authConnection, Connection connection) {
      // Swing components are meant to be built on the event dispatch thread, so construction runs
      // inside the task given to AppLog.runOnEventThread.
      AppLog.runOnEventThread(() -> showOnEventThread(authConnection,
                      connection, window));
   }

   private static void showOnEventThread(JTSAuthConnection authConnection, Connection connection, Window window) {
      // This entry point always uses the API type, so a second call while a dialog is pending only
      // replaces the stored handler.
      showDialog(window, new ConnectionLoginHandler(authConnection, connection),
              ConnectionType.API);
   }

   /**
    * Returns the live map rather than a copy, so package code sees and can change the pending
    * handlers.
    */
   static Map<ConnectionType, LoginEventListener> getDialogs() {
      return dialogs;
   }

   static Logger getLogger() {
      return LOG;
   }
}
