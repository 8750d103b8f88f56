/*
 * Builds modal Swing option-pane dialogs for plain messages and for login-style prompts, and turns
 * what the user chose or typed into an AuthResponse. The static factories configure a JOptionPane,
 * may install one of several custom pane UIs and choose a title. They then pass the pane through
 * createForPane and buildDialog, which find an owner window, construct the dialog and attach
 * listeners that tie window events back to the pane. Panes that take no input get a MessageArea,
 * so messages can be stacked with setMessage and removed with dismissMessage, and each change
 * posts a refresh to the event thread. Callers show the dialog with showAndGetInput or
 * onDisplayed, then call readResult; a non-null array from AppLog.getContexts() makes many
 * branches skip their usual checks and steps.
 */
package obtator.jutils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;


/**
 * BaseDialog supplies the dialog itself, while the TrackedWindow methods below describe it to
 * window tracking with mostly fixed answers.
 */
public class WindowState extends obtator.jclient.BaseDialog implements TrackedWindow
{
   /**
    * Read by isValidMessageType and set through setShowDialogs; while it is false, that method
    * returns false for every type.
    */
   private static boolean showDialogs = true;
   /**
    * Fallback owner that findOwnerWindow uses when it found no owner and log contexts are absent;
    * it may stay null.
    */
   public static Window defaultOwner = null;
   /**
    * Shared by all instances; each constructor takes the next value, so ids run "0", "1", "2" and
    * so on in creation order.
    */
   private static AtomicInteger instanceCounter = new AtomicInteger();
   /**
    * Same text that windowTag returns.
    */
   private static final String WINDOW_TAG = "LauncherMessage";
   /**
    * The pane owns the buttons, the input and the chosen value; this dialog hosts it and reads the
    * value back in readResult.
    */
   private final JOptionPane optionPane;
   /**
    * RefreshTask bound to this dialog; it is posted to the event thread after construction and
    * after each message change.
    */
   private final Runnable updateTask;
   /**
    * Holds the stacked message texts; it sits inside the pane only when the pane takes no input,
    * and dismissMessage checks its parent to tell the two cases apart.
    */
   private final MessageArea messagePanel;
   /**
    * Set by setPending and passed into the AuthResponse built by readResult, which clears it when
    * one of its special option values was chosen.
    */
   private boolean pending;
   private final String windowId;
   /**
    * Set once dispose has run; show reads it together with the modal flag.
    */
   protected boolean disposed;
   /**
    * Separate from the Dialog's own modality: constructors set it true, setModalFlag changes it,
    * and show reads it only to decide whether a disposed dialog may reappear.
    */
   private boolean modal;
   /**
    * Null until readResult runs; getResult returns the one built last.
    */
   private obtator.jauthentication.AuthResponse result;

   @Override
   public void setPending(boolean val)
   {
      this.pending = val;
   }
   public void setModalFlag(boolean b)
   {
      this.modal = b;
   }
   public obtator.jauthentication.AuthResponse getResult()
   {
      return this.result;
   }
   /**
    * Delegates to JOptionPane.selectInitialValue, which requests focus for the pane's initial
    * value.
    */
   public void focusInput()
   {
      StringUtils[] logCtx = AppLog.getContexts();
      try
      {
         if(logCtx != null || this.optionPane != null)
            this.optionPane.selectInitialValue();
      }
      catch(HeadlessException ex)
      {
         throw ex;
      }
   }
   /**
    * The tracking answers here and below are fixed: state 0, never minimized, always on top, not
    * group-snapped, no container marker, tab name or internal frame, and destroyed stays false
    * whatever the disposed flag says.
    */
   @Override
   public final int frameState()
   {
      return 0;
   }
   @Override
   public String windowTag()
   {
      return "LauncherMessage";
   }
   @Override
   public String windowTagSecondary()
   {
      // The per-instance counter id, so dialogs that share the tag from windowTag can still be
      // told apart.
      return this.windowId;
   }
   @Override
   public boolean isMinimized()
   {
      return false;
   }
   @Override
   public boolean onTop()
   {
      return true;
   }
   @Override
   public boolean groupSnapped()
   {
      return false;
   }
   @Override
   public String containerMarker()
   {
      return null;
   }
   @Override
   public String desktopTabName()
   {
      return null;
   }
   @Override
   public javax.swing.JInternalFrame internalFrame()
   {
      return null;
   }
   @Override
   public boolean destroyed()
   {
      return false;
   }
   /**
    * Same call with no custom option objects, so the pane shows the standard buttons for option
    * type jopt.
    */
   public static WindowState showDialog(Component cmp, String str1, int msgType, int jopt, String str2, boolean b1, boolean b2)
   {
      return showDialog(cmp, str1, msgType, jopt, (Object[])null, str2, b1, b2);
   }
   /**
    * The builder has auto-login, compact, image and big-image all off, and the extra flags passed
    * on are false. Nothing is shown here: the caller gets an unshown dialog and must display it,
    * for example with showAndGetInput.
    */
   public static WindowState showDialog(Component cmp, String str1, int msgType, int jopt, Object[] objArray, String str2, boolean b1, boolean b2)
   {
      obtator.jauthentication.ImageDialogBuilder ibb = new obtator.jauthentication.ImageDialogBuilder()
         .setAutoLogin(false).withCompact(false).setShowImage(false).setBigImage(false);
      return createDialog(cmp, str1, msgType, jopt, objArray, str2, b1, b2, false, false, ibb, false);
   }
   public static WindowState createDialog(Component cmp, String title, int msgType, int jopt, Object[] objArray, String str2, boolean b1, boolean b2, boolean b3, boolean notBigImg, obtator.jauthentication.ImageDialogBuilder ibb, boolean b4)
   {
      StringUtils[] logCtx = AppLog.getContexts();
      // Compact auto-login panes get an empty message here and an empty option array below.
      boolean compactAuthAutoLogin = ibb.isCompactAutoLogin();
      Object msg = title;
      try
      {
         if(compactAuthAutoLogin)
            msg = StringUtils.EMPTY_MESSAGE;
      }
      catch(HeadlessException ex)
      {
         throw ex;
      }
      try
      {
         if(logCtx != null || notBigImg)
         {
            // the message becomes a centered label panel when centering is needed
            boolean centered = notBigImg;
            // Without log contexts, centering depends only on the title, so notBigImg merely
            // decides whether a panel may replace the message.
            if(logCtx == null)
               centered = StringUtils.needsCenteredLabel(title);
            JPanel p1 = centered ? new JPanel(new FlowLayout(FlowLayout.CENTER)) : null;
            if(logCtx == null && p1 != null)
               p1.add(new JLabel(title));
            if(p1 != null)
               msg = p1;
         }
      }
      catch(HeadlessException ex)
      {
         throw ex;
      }
      Object msg2 = msg;
      Object[] options = objArray;
      try
      {
         if(compactAuthAutoLogin)
            options = new Object[]{};
      }
      catch(HeadlessException ex)
      {
         throw ex;
      }
      // No icon is passed; str2 becomes the pane's initial value and, for the input panes set up
      // below, also its initial selection.
      JOptionPane jopts = new JOptionPane(msg2, msgType, jopt, (Icon)null, options, str2);
      // Starts as b1; when contexts are absent it is replaced by compactAuthAutoLogin, which then
      // decides whether the caller's title is kept.
      boolean isAuthn = b1;
      try
      {
         if(logCtx == null)
         {
            if(b1)
            {
               try
               {
                  // Only when b1 is set is a custom UI chosen: b3 gives the text-input UI,
                  // otherwise compact auto-login gives the code-entry UI, otherwise the auth UI.
                  if(b3)
                  {
                     jopts.setUI(new obtator.jutils.inputmethod.TextInputOptionPaneUI(ibb));
                  }
                  else if(ibb.isCompactAutoLogin())
                  {
                     jopts.setUI(new obtator.jutils.inputmethod.CodeEntryOptionPaneUI(ibb));
                  }
                  else
                  {
                     jopts.setUI(new obtator.jutils.inputmethod.AuthOptionPaneUI(ibb));
                  }
               }
               catch(HeadlessException ex)
               {
                  throw ex;
               }
               // Marks the pane as an input pane, so layoutComponents leaves the pane's own
               // message area in place.
               jopts.setWantsInput(true);
            }
            jopts.setInitialSelectionValue(str2);
            isAuthn = compactAuthAutoLogin;
         }
      }
      catch(HeadlessException ex)
      {
         throw ex;
      }
      String authnType = title;
      try
      {
         // The caller's title survives only when contexts are absent and the builder is compact
         // auto-login; otherwise the account text is used, or StringUtils.defaultTitle() when
         // there is no account. Example: b1 true with a non-compact builder leaves isAuthn false,
         // so the account text becomes the title.
         if(logCtx != null || isAuthn == false)
         {
            obtator.trader.common.tag.ConnectionStatus cs = ibb.getAccount();
            authnType = (cs == null ? StringUtils.defaultTitle() : ibb.getAccount().getText());
         }
      }
      catch(HeadlessException ex)
      {
         throw ex;
      }
      // Example: with no contexts, b1 true and b2 false give a modal dialog, while b1 and b2 both
      // false give a modeless one.
      boolean modalDialog = b2;
      if(logCtx == null && !modalDialog)
         modalDialog = b1;
      // The finished dialog is prepared, kept on top, given the current font size and fixed in
      // size; none of these steps shows it.
      WindowState dlg = createForPane(jopts, cmp, authnType, modalDialog, b4);
      StringUtils.prepareDialog(dlg);
      WindowTopmost.setAlwaysOnTop(dlg, true);
      obtator.AppContext.applyCurrentFontSize(dlg);
      dlg.setResizable(false);
      return dlg;
   }
   public static WindowState showInputDialog(Component cmp, String title, String str2, int msgType, Object[] options)
   {
      // The message is empty because DeliveryMethodOptionPaneUI draws the content from str2 and msgType.
      JOptionPane jopts = new JOptionPane(StringUtils.EMPTY_MESSAGE, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION, null, options, null);
      jopts.setUI(new obtator.jutils.inputmethod.DeliveryMethodOptionPaneUI(str2, msgType));
      // setWantsInput(true) makes layoutComponents keep the pane's own message area.
      jopts.setWantsInput(true);
      // Always modal, and never a wait dialog, because b3 reaches buildDialog as false.
      WindowState dlg = createForPane(jopts, cmp, title, true, false);
      StringUtils.prepareDialog(dlg);
      WindowTopmost.setAlwaysOnTop(dlg, true);
      obtator.AppContext.applyCurrentFontSize(dlg);
      dlg.setResizable(false);
      return dlg;
   }
   public static void setShowDialogs(boolean b1)
   {
      showDialogs = b1;
   }
   /**
    * The JOptionPane message type becomes a JRootPane decoration style before the dialog is built;
    * b2 is the modality and b3 permits the wait dialog for a main-frame owner.
    */
   public static WindowState createForPane(JOptionPane jopts, Component cmp, String title, boolean b2, boolean b3) throws HeadlessException
   {
      return buildDialog(jopts, cmp, title, mapMessageType(jopts.getMessageType()), b2, b3);
   }
   /**
    * Order matters: the pane and its MessageArea must exist before layoutComponents, and the
    * refresh is posted only once the layout is done.
    */
   private WindowState(Dialog dlg, String str1, boolean b2, JOptionPane opts) throws HeadlessException
   {
      super(dlg, str1, b2);
      this.updateTask = new RefreshTask(this);
      StringUtils[] logCtx = AppLog.getContexts();
      this.modal = true;
      try
      {
         this.optionPane = opts;
         // The pane's message must be non-null; its toString text becomes the panel's first
         // message, with the icon matching the pane's message type.
         this.messagePanel = new MessageArea(opts.getMessage().toString(), iconForMessageType(this.optionPane));
         this.windowId = String.valueOf(instanceCounter.getAndIncrement());
         // With contexts present, construction ends here: no login-window registration, no layout
         // and no posted refresh.
         if(logCtx != null)
            return;
         // While a login window is active, it receives this dialog through addDialog.
         if(obtator.jclient.BaseLoginWindow.getActive() != null)
            obtator.jclient.BaseLoginWindow.getActive().addDialog(this);
      }
      catch(HeadlessException ex)
      {
         throw ex;
      }
      layoutComponents();
      // Posted rather than run, so the refresh happens on the event thread after construction and
      // the first pack.
      SwingUtilities.invokeLater(this.updateTask);
   }
   /**
    * Frame-owned form of the Dialog-owned constructor, with the same steps and the same early
    * return.
    */
   private WindowState(Frame frame, String str1, boolean b2, JOptionPane opts) throws HeadlessException
   {
      super(frame, str1, b2);
      StringUtils[] logCtx = AppLog.getContexts();
      this.updateTask = new RefreshTask(this);
      this.modal = true;
      try
      {
         this.optionPane = opts;
         this.messagePanel = new MessageArea(opts.getMessage().toString(), iconForMessageType(this.optionPane));
         this.windowId = String.valueOf(instanceCounter.getAndIncrement());
         if(logCtx != null)
            return;
         if(obtator.jclient.BaseLoginWindow.getActive() != null)
            obtator.jclient.BaseLoginWindow.getActive().addDialog(this);
      }
      catch(HeadlessException ex)
      {
         throw ex;
      }
      layoutComponents();
      SwingUtilities.invokeLater(this.updateTask);
   }
   /**
    * Puts the pane in the centre of a BorderLayout content pane and sizes the dialog to fit.
    */
   private void layoutComponents()
   {
      StringUtils[] logCtx = AppLog.getContexts();
      Container container = getContentPane();
      Container target;
      try
      {
         container.setLayout(new BorderLayout());
         if(logCtx != null)
         {
            target = this.optionPane;
         }
         else
         {
            if(!this.optionPane.getWantsInput())
            {
               // plain messages are shown through the message panel
               this.optionPane.remove(this.optionPane.getComponent(0));
               // The MessageArea takes the pane's first slot at the same index, so later
               // setMessage calls show inside the pane.
               this.optionPane.add(this.messagePanel, 0);
            }
            target = container;
         }
      }
      catch(HeadlessException ex)
      {
         throw ex;
      }
      target.add(this.optionPane, "Center");
      // During construction the dialog is not visible, so the overridden pack has no position to
      // restore.
      pack();
   }
   private static WindowState buildDialog(JOptionPane jopts, Component cmp, String title, int msgType, boolean b2, boolean b3) throws HeadlessException
   {
      // Found before the dialog is built, because its type decides which constructor is used.
      Window window = findOwnerWindow(cmp);
      StringUtils[] logCtx = AppLog.getContexts();
      // One flag object reaches both the wait dialog, when one is made, and the pane's close
      // listener, so both see the same value.
      AtomicBoolean shownFlag = new AtomicBoolean(true);
      WindowState dialog;
      try
      {
         // A Frame owner gets the Frame constructor, or an InputWaitDialog when it is a MainFrame
         // and b3 is set; any other owner is treated as a Dialog.
         if(logCtx != null || window instanceof Frame)
         {
            try
            {
               if(logCtx == null && window instanceof obtator.jclient.MainFrame && b3)
               {
                  dialog = new InputWaitDialog((Frame)(Window)window, title, b2, jopts, shownFlag);
               }
               else
               {
                  dialog = new WindowState((Frame)(Window)window, title, b2, jopts);
               }
            }
            catch(HeadlessException ex)
            {
               throw ex;
            }
         }
         else
         {
            dialog = new WindowState((Dialog)(Window)window, title, b2, jopts);
         }
      }
      catch(HeadlessException ex1)
      {
         throw ex1;
      }
      try
      {
         dialog.setComponentOrientation(jopts.getComponentOrientation());
         if(logCtx == null)
         {
            // The mapped decoration style applies only when dialogs use default look-and-feel
            // decorations and the current look and feel supports them.
            if(JDialog.isDefaultLookAndFeelDecorated())
            {
               boolean supportsWindowDecorations = UIManager.getLookAndFeel().getSupportsWindowDecorations();
               try
               {
                  if(supportsWindowDecorations)
                  {
                     jopts.getRootPane().setWindowDecorationStyle(msgType);
                  }
               }
               catch(HeadlessException ex)
               {
                  throw ex;
               }
            }
            // Centres over cmp; a null cmp centres the dialog on the screen.
            dialog.setLocationRelativeTo(cmp);
         }
      }
      catch(HeadlessException ex)
      {
         throw ex;
      }
      PaneWindowListener closeWindow = new PaneWindowListener(jopts);
      // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window runs the overridden dispose
      // and sets the disposed flag.
      dialog.setDefaultCloseOperation(2);
      dialog.addWindowListener(closeWindow);
      dialog.addWindowFocusListener(closeWindow);
      dialog.addComponentListener(new PaneComponentListener(jopts));
      // The close listener gets the pane, the shared flag and the dialog, so a property change on
      // the pane can act on this dialog.
      jopts.addPropertyChangeListener(new PaneCloseListener(jopts, shownFlag, dialog));
      return dialog;
   }
   /**
    * Returns a showing Frame or Dialog as itself and climbs parents from other showing components.
    * A null or hidden component gives JOptionPane's shared root frame, and defaultOwner is the
    * last fallback.
    */
   private static Window findOwnerWindow(Component cmp) throws HeadlessException
   {
      StringUtils[] logCtx = AppLog.getContexts();
      Window window = null;
      try
      {
         if(logCtx != null || cmp != null)
         {
            try
            {
               if(logCtx != null || cmp.isShowing())
               {
                  try
                  {
                     if(logCtx != null || cmp instanceof Frame)
                     {
                        window = (Window)cmp;
                     }
                     else if(cmp instanceof Dialog)
                     {
                        window = (Window)cmp;
                     }
                  }
                  catch(HeadlessException ex)
                  {
                     throw ex;
                  }
               }
               else
               {
                  // A component that is not showing gives the shared root frame from JOptionPane.
                  window = JOptionPane.getRootFrame();
               }
            }
            catch(HeadlessException ex)
            {
               throw ex;
            }
         }
         else
         {
            window = JOptionPane.getRootFrame();
         }
      }
      catch(HeadlessException ex)
      {
         throw ex;
      }
      Window w = null;
      try
      {
         if(logCtx != null || window != null)
         {
            w = window;
         }
         else if(cmp != null)
         {
            // A showing component that is neither Frame nor Dialog leaves window null, so the
            // search repeats on its parent. Example: a showing button in a JFrame climbs panel by
            // panel until the JFrame is reached.
            w = findOwnerWindow(cmp.getParent());
         }
      }
      catch(HeadlessException ex)
      {
         throw ex;
      }
      try
      {
         if(logCtx == null && w == null)
            w = defaultOwner;
      }
      catch(HeadlessException ex)
      {
         throw ex;
      }
      return w;
   }
   /**
    * Maps JOptionPane types to JRootPane styles: ERROR 0 to ERROR_DIALOG 4, INFORMATION 1 to 3,
    * WARNING 2 to 8, QUESTION 3 to 7, and PLAIN or any other value to PLAIN_DIALOG 2. With
    * contexts present the value passes through unchanged.
    */
   private static int mapMessageType(int msgType)
   {
      StringUtils[] logCtx = AppLog.getContexts();
      int newType;
      try
      {
         newType = msgType;
         if(logCtx == null)
         {
            switch(newType)
            {
            case 0: newType = 4; break;
            case 1: newType = 3; break;
            case 2: newType = 8; break;
            case 3: newType = 7; break;
            default: newType = 2; break;
            }
         }
      }
      catch(HeadlessException ex)
      {
         throw ex;
      }
      return newType;
   }
   /**
    * With contexts present, returns showDialogs alone. Otherwise it accepts only -1 (PLAIN), 0
    * (ERROR), 1 (INFORMATION) and 2 (WARNING). Example: showDialogs true and type 3 give false.
    */
   public static boolean isValidMessageType(int msgType)
   {
      StringUtils[] logCtx = AppLog.getContexts();
      boolean validFlag = showDialogs;
      try
      {
         if(logCtx != null)
            return validFlag;
         if(validFlag == false)
            return false;
      }
      catch(HeadlessException ex)
      {
         throw ex;
      }
      int test = msgType;
      try
      {
         // Zero skips the switch and keeps the true carried over from showDialogs.
         if(test != 0)
         {
            switch(test)
            {
            case -1: validFlag = true; break;
            case 0: validFlag = true; break;
            case 1: validFlag = true; break;
            case 2: validFlag = true; break;
            default: validFlag = false; break;
            }
         }
      }
      catch(HeadlessException ex)
      {
         throw ex;
      }
      return validFlag;
   }
   /**
    * Looks up the look-and-feel icon for the four standard message types; PLAIN and unknown types
    * get null when contexts are absent.
    */
   public static Icon iconForMessageType(JOptionPane opt)
   {
      String iconStr = null;
      StringUtils[] logCtx = AppLog.getContexts();
      switch(opt.getMessageType())
      {
      case 0: iconStr = "OptionPane.errorIcon"; break;
      case 1: iconStr = "OptionPane.informationIcon"; break;
      case 2: iconStr = "OptionPane.warningIcon"; break;
      case 3: iconStr = "OptionPane.questionIcon"; break;
      }
      try
      {
         if(logCtx != null || iconStr != null)
            return UIManager.getIcon(iconStr);
      }
      catch(HeadlessException ex)
      {
         throw ex;
      }
      return null;
   }
   public void setMessage(String str1)
   {
      setMessageWithActions(str1, null);
   }
   /**
    * The action map may be null, as it is when called from setMessage.
    */
   public void setMessageWithActions(String str1, Map<String, ActionListener> converge)
   {
      this.messagePanel.addMessage(str1, converge);
      SwingUtilities.invokeLater(this.updateTask);
   }
   /**
    * Returns true only when the dialog was disposed. For an input pane, where the MessageArea was
    * never inserted, the target is matched against the pane's own message. Otherwise the text is
    * removed from the panel, and an empty panel disposes the dialog. Example: with messages A and
    * B, dismissing A leaves B, returns false and posts a refresh.
    */
   public boolean dismissMessage(String targetText)
   {
      StringUtils[] logCtx = AppLog.getContexts();
      boolean match = false;
      try
      {
         if(logCtx == null && this.messagePanel.getParent() == null)
         {
            try
            {
               if(StringUtils.textMatches(targetText, this.optionPane.getMessage()))
               {
                  dispose();
                  match = true;
               }
            }
            catch(HeadlessException ex)
            {
               throw ex;
            }
         }
         else
         {
            if(logCtx == null)
               this.messagePanel.removeMessage(targetText);
            try
            {
               if(this.messagePanel.getMessages().size() == 0)
               {
                  dispose();
                  match = true;
               }
               else
               {
                  if(this.messagePanel.getMessages().size() == 1)
                  {
                     // When one message is left, it also becomes the pane's own message and the
                     // pane's UI is rebuilt.
                     this.optionPane.setMessage(this.messagePanel.getMessages().toArray()[0]);
                     this.optionPane.updateUI();
                  }
                  SwingUtilities.invokeLater(this.updateTask);
               }
            }
            catch(HeadlessException ex)
            {
               throw ex;
            }
         }
      }
      catch(HeadlessException ex)
      {
         throw ex;
      }
      return match;
   }
   /**
    * For a modal dialog, setVisible blocks until the dialog closes, so the input value read
    * afterwards is the final one.
    */
   public Object showAndGetInput()
   {
      pack();
      setVisible(true);
      return this.optionPane.getInputValue();
   }
   /**
    * Builds the AuthResponse from the pane's value and input and keeps it for getResult. Only an
    * Integer equal to OK_OPTION (0) or one of three special values counts as confirmed, so a null
    * value from closing the window counts as canceled.
    */
   public obtator.jauthentication.AuthResponse readResult()
   {
      StringUtils[] logCtx = AppLog.getContexts();
      Object value = this.optionPane.getValue();
      boolean cancelled = true;
      try
      {
         if(value instanceof Integer)
         {
            if(((Integer)value).intValue() == JOptionPane.OK_OPTION)
               cancelled = false;
         }
      }
      catch(HeadlessException ex)
      {
         throw ex;
      }
      boolean canceled = cancelled;
      // The cast expects the input value to be a String or null; surrounding spaces are trimmed.
      String userName = (String)this.optionPane.getInputValue();
      try
      {
         if(userName != null)
         {
            userName = userName.trim();
         }
      }
      catch(HeadlessException ex)
      {
         throw ex;
      }
      try
      {
         // With the text-input UI, the suffix AppLog.suffixFor derives from the entered text is
         // appended; with the delivery-method UI, the user name becomes the chosen method's enum
         // name.
         if(this.optionPane.getUI() instanceof obtator.jutils.inputmethod.TextInputOptionPaneUI)
         {
            String tokenVal = ((obtator.jutils.inputmethod.TextInputOptionPaneUI)this.optionPane.getUI()).getEnteredText();
            userName = userName + AppLog.suffixFor(tokenVal);
         }
         if(this.optionPane.getUI() instanceof obtator.jutils.inputmethod.DeliveryMethodOptionPaneUI)
         {
            userName = ((obtator.jutils.inputmethod.DeliveryMethodOptionPaneUI)this.optionPane.getUI()).getDeliveryMethod().name();
         }
      }
      catch(HeadlessException ex)
      {
         throw ex;
      }
      Integer res = null;
      try
      {
         if((logCtx == null && value instanceof Integer))
         {
            res = (Integer)value;
         }
      }
      catch(HeadlessException ex)
      {
         throw ex;
      }
      // Example: a value of 2099 sets only changePw, so the result is neither canceled nor
      // pending; approve and changeIdPw go in as flags, along with the raw value.
      boolean approve = StringUtils.isEqual(res, Integer.valueOf(1999));
      boolean changePw = StringUtils.isEqual(res, Integer.valueOf(2099));
      boolean changeIdPw = StringUtils.isEqual(res, Integer.valueOf(2199));
      try
      {
         // these special option values also count as a confirmed dialog
         if(approve || changePw || changeIdPw)
         {
            canceled = false;
            this.pending = false;
         }
      }
      catch(HeadlessException ex)
      {
         throw ex;
      }
      this.result = new obtator.jauthentication.AuthResponse(userName, canceled, this.pending, approve, value, changeIdPw);
      return this.result;
   }
   @Override
   public void pack()
   {
      // Records the on-screen position of a visible dialog, repacks, then moves it back if packing
      // moved it, so a dialog the user placed stays put when its messages change.
      Point loc = null;
      StringUtils[] logCtx = AppLog.getContexts();
      try
      {
         if(logCtx != null || isVisible())
            loc = getLocationOnScreen();
      }
      catch(HeadlessException ex)
      {
         throw ex;
      }
      super.pack();
      try
      {
         if(logCtx != null || loc != null)
         {
            if(StringUtils.samePoint(loc, getLocationOnScreen()) == false)
               setLocation(loc);
         }
      }
      catch(HeadlessException ex)
      {
         throw ex;
      }
   }
   @Override
   public void show()
   {
      StringUtils[] logCtx = AppLog.getContexts();
      try
      {
         // Modal dialogs call StringUtils.beforeModalShow before super.show, which for a modal
         // dialog blocks until it closes.
         if(logCtx == null && isModal())
            StringUtils.beforeModalShow();
         // a disposed dialog is shown again only when the flag allows it
         if(logCtx == null && modal == false && disposed)
            return;
      }
      catch(HeadlessException ex)
      {
         throw ex;
      }
      super.show();
   }
   @Override
   public void dispose()
   {
      // The flag is set after super.dispose, so any later show sees it.
      super.dispose();
      this.disposed = true;
   }
   @Override
   protected void onInit()
   {
   }
   /**
    * Shows the dialog and returns once it is closed; called off the event thread by the
    * second-factor prompts, which read the result next.
    */
   public void onDisplayed()
   {
      try
      {
         // invokeAndWait runs showAndGetInput on the event thread and returns after the dialog
         // closes. The input value is dropped; callers read it through readResult. Checked
         // exceptions come back wrapped in a RuntimeException, and calling this on the event
         // thread makes invokeAndWait throw an Error.
         SwingUtilities.invokeAndWait(this::showAndGetInput);
      }
      catch(Exception ex)
      {
         throw new RuntimeException(ex);
      }
   }
   /**
    * Package-level entry for a Frame owner that delegates to the private Frame constructor, which
    * builds its own RefreshTask.
    */
   WindowState(Frame frame, String str1, boolean b2, JOptionPane opts, RefreshTask acParam)
      throws HeadlessException
   {
      this(frame, str1, b2, opts);
   }
}
