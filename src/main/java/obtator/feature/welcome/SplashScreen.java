/*
 * A login splash window that shows a progress bar, message and status labels, a version label, and
 * a footer that shows either a connection-help link or a no-connection note. Its layout depends on
 * ClientMode.isNewLook() and on whether it runs standalone or on behalf of an owner frame, which
 * it hides while shown in the classic look. Callers report login steps through advanceProgress,
 * which counts distinct steps and grows the bar's maximum as needed. displayMessage and
 * postMessage put text on the event thread through StatusUpdate. startCountdown drives a
 * SplashRefreshTask on a java.util.Timer, and package helpers read state back through the static
 * accessors near the end. dispose cancels the monitor, timer and stats and detaches the owner
 * listener before releasing the frame.
 */
package obtator.feature.welcome;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.WindowListener;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.autoupdate.InstallerType;
import obtator.gstat.GstatMessageManager;
import obtator.jclient.ClientMode;
import obtator.jclient.ScreenMetrics;
import obtator.jconnection.Connection;
import obtator.jconnection.ConnectionRegistry;
import obtator.jfix.FixConfig;
import obtator.jtscomponents.TransitionEffect;
import obtator.jtscomponents.html.HtmlTextPanes;
import obtator.jutils.NamedThread;
import obtator.jutils.StringUtils;
import obtator.jutils.thread.Snoozer;
import obtator.trader.common.Disposable;
import obtator.trader.common.LauncherImages;
import obtator.trader.common.LayoutHelper;
import obtator.trader.common.tag.CompetitionTags;
import obtator.trader.common.tag.ConnectionStatus;

/**
 * getWindow reports the client's main frame once one exists, so callers get this splash only
 * before then.
 */
public class SplashScreen extends JFrame implements feature.search.recorder.RecordableWindow, Disposable {
  private static final Logger LOG = LogManager.getLogger(SplashScreen.class);
  private static final Color PROGRESS_COLOR = new Color(0x8DCA03);
  private static final Color NEW_LOOK_PROGRESS_COLOR = new Color(0x37CA6F);
  private static final Color PROGRESS_BACKGROUND = new Color(0x424242);
  private static final Color VERSION_COLOR = new Color(150, 150, 150);
  private static final Color DARK_TEXT = new ColorUIResource(Color.BLACK);
  private static final Color LIGHT_TEXT = new ColorUIResource(Color.WHITE);
  private static final Color BACKGROUND = new Color(42, 42, 42);
  private static final Border PROGRESS_PANEL_BORDER = BorderFactory.createEmptyBorder(0, 5, -2, 5);
  private static final Border FOOTER_BORDER = BorderFactory.createEmptyBorder(-2, 10, 5, 5);
  /**
   * Added below the splash image height when the frame is sized, so a 600x400 image gives a
   * 600x420 frame.
   */
  private static final int IMAGE_EXTRA_HEIGHT = 20;

  /**
   * Delay before the monitor callback runs, 300000 ms or five minutes. It is used only when the
   * "restart" system property is set.
   */
  private static int logAfterMs = 300000;
  static final String LOG_PREFIX = "SPLASH ";
  /**
   * reset raises the bar maximum to at least 40 but never lowers a larger one.
   */
  private static final int MIN_PROGRESS_MAXIMUM = 40;
  /**
   * When the step passes the maximum minus 5, the maximum grows by one. For example, with a
   * maximum of 40, step 36 makes it 41, so the bar never fills completely.
   */
  private static final int PROGRESS_HEADROOM = 5;
  /**
   * A step arriving less than 200 ms after the last counted one is ignored entirely.
   */
  private static final int MIN_STEP_INTERVAL_MS = 200;
  private static final int COUNTDOWN_PERIOD_MS = 1000;
  /**
   * displayMessage keeps this placeholder in pendingMessage but removes it, with its trailing
   * space, from the shown text.
   */
  private static final String SECONDS_PLACEHOLDER = "$sec";
  private static final ConnectionStatus cancelPendingTag = new ConnectionStatus("Cancel_pending");
  private static final ConnectionStatus loginTag = new ConnectionStatus("Login");
  private static final ConnectionStatus loggingInTag = new ConnectionStatus("Logging_in");
  private static final ConnectionStatus loggingInDemoTag = new ConnectionStatus("Logging_in_to_demo");
  private static final ConnectionStatus noIspTag = new ConnectionStatus("No_ISP_connectivity");
  /**
   * Static and shared by every instance. Each loaded splash image is added here so that
   * flushImages can release it.
   */
  private static Set<Image> loadedImages = new HashSet<>();
  private final JLabel messageLabel = new JLabel();
  private final JLabel statusLabel = new JLabel();
  private final JLabel versionLabel = new JLabel();
  private final JFrame owner;
  private final JProgressBar progressBar;
  private final JPanel progressPanel = new JPanel();
  private final JComponent noIspLabel;
  private final JComponent htmlPanel;
  private final Runnable onClose;
  private final Runnable monitorCallback;
  private final GstatMessageManager gStats;
  private final boolean standalone;
  /**
   * Created on the first restart-mode show and resumed on later shows. stopMonitorInternal cancels
   * it but keeps the object.
   */
  private Snoozer monitor;
  private Image splashImage;
  private final WindowListener ownerWindowListener;
  private final Color bgColor;
  /**
   * The raw text from the last displayMessage, cleared by reset. While it is set, setOffline(bl,
   * string) posts only when bl is true.
   */
  private String pendingMessage;
  /**
   * Together with lastMessage, this holds the previous advanceProgress pair, so a repeated pair
   * does not advance the bar. Setting either to null makes the next pair count as new.
   */
  private String lastStatus;
  private String lastMessage;
  /**
   * Zero means no step has been counted yet, and advanceProgress then uses -1 as the delta.
   */
  private long lastStepTime;
  private int step;
  private int stage;
  private boolean offline;
  /**
   * When false, startCountdown starts its task at once instead of after three seconds.
   */
  private boolean waiting;
  /**
   * Set when a step advanced the counter. A later reconnect call takes back one step and clears
   * the flag, so only one step is taken back.
   */
  private boolean progressDirty;
  private final DecimalFormat deltaFormat;
  private java.util.Timer timer;
  private SplashRefreshTask timerTask;
  private int countdown;
  private boolean immediate;
  /**
   * True while the last advanceProgress status was exactly "reconnect".
   */
  private boolean reconnecting;

  int getStep() {
    return this.step;
  }

  void setStage(int stage) {
    this.stage = stage;
  }

  public Window getWindow() {
    return ClientMode.hasMainFrame() ? ClientMode.getMainFrame() : this;
  }

  /**
   * Builds the whole window in order: state and callbacks, decoration choice, labels and bar,
   * layout for the current look, then pack, centering and registration. The owner listener is
   * attached last and removed again in dispose.
   */
  public SplashScreen(JFrame owner, int maxProgress, Runnable onClose, boolean standalone, GstatMessageManager stats, String assetImage) {
    this.deltaFormat = new jutils.GroupingDecimalFormat("0000");
    this.monitorCallback = new SplashMonitor(this);
    this.ownerWindowListener = new WindowHandler(this);
    this.owner = owner;
    this.stage = 0;
    this.standalone = standalone;
    this.gStats = stats;
    this.setTitle(loginTag.toDisplayString());
    this.setIconImage(LauncherImages.APP_ICON.getImage());
    this.onClose = onClose;
    ((JComponent) getContentPane()).setOpaque(false);

    WelcomeAction authPanel = new WelcomeAction(this);

    Color textColor;
    Box buttonPanel = null;
    bgColor = BACKGROUND;
    // White-labeled installs get black text; all others get white text on the dark background.
    textColor = InstallerType.getInstance().isInstall4jWhiteLabeled() ? DARK_TEXT : LIGHT_TEXT;

    // Decides whether the frame is undecorated and whether a splash image is shown
    boolean decorate;
    if (ClientMode.isNewLook()) {
      decorate = standalone;
      splashImage = null;
    } else if (!standalone) {
      // The classic embedded look loads its image here and records it for flushImages.
      splashImage = SplashImageLoader.getSplashImage(false);
      loadedImages.add(splashImage);
      decorate = true;
    } else {
      decorate = JDialog.isDefaultLookAndFeelDecorated();
      splashImage = null;
    }
    // The value goes to setUndecorated below, so true means a frame without system decorations. It
    // therefore carries its own close and auth buttons.
    if (decorate) {
      buttonPanel = new Box(BoxLayout.X_AXIS);
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 5));
      buttonPanel.setOpaque(false);
      buttonPanel.setAlignmentY(0.0f);

      WelcomeButton closeButton = new WelcomeButton(this, new CloseAction(this), LauncherImages.CLOSE_ICON);
      WelcomeButton authButton = new WelcomeButton(this, authPanel, LauncherImages.AUTH_ICON);

      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.add(closeButton);
      buttonPanel.add(Box.createHorizontalStrut(8));
      buttonPanel.add(authButton);
      buttonPanel.add(Box.createHorizontalStrut(8));
    }

    this.messageLabel.setForeground(textColor);
    this.messageLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
    // With no text, updateStatus sets a single space, which keeps the label's height.
    this.updateStatus(null, false);
    this.progressBar = new JProgressBar(0, maxProgress);
    this.progressBar.setForeground(PROGRESS_COLOR);
    this.progressBar.setBackground(PROGRESS_BACKGROUND);
    this.progressBar.setPreferredSize(new Dimension(592, 10));
    this.progressBar.setBorderPainted(false);
    this.statusLabel.setForeground(textColor);
    // Keeps the current minimum width but forces a minimum height of 13 pixels.
    this.statusLabel.setMinimumSize(new Dimension(this.statusLabel.getMinimumSize().width, 13));
    this.statusLabel.setMaximumSize(new Dimension(4096, 4096));
    this.versionLabel.setForeground(VERSION_COLOR);
    this.updateVersionLabel();
    JPanel northEastPanel = new JPanel();
    northEastPanel.setOpaque(false);
    northEastPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    northEastPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
    northEastPanel.add(this.progressBar);
    this.progressPanel.setOpaque(true);
    this.progressPanel.setBackground(this.bgColor);
    this.progressPanel.setLayout(new BorderLayout());
    this.progressPanel.setBorder(PROGRESS_PANEL_BORDER);

    JPanel progressFlowPanel = new JPanel();
    progressFlowPanel.setOpaque(false);

    // The new embedded look stacks the logo above a column of bar, message, status and version,
    // and shrinks the bar to 300x3.
    if (ClientMode.isNewLook() && !this.standalone) {
      this.messageLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
      this.statusLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
      this.progressBar.setPreferredSize(new Dimension(300, 3));
      this.progressBar.setAlignmentX(0.0f);
      this.progressBar.setOpaque(false);
      this.progressBar.setForeground(NEW_LOOK_PROGRESS_COLOR);
      progressFlowPanel.setLayout(new GridBagLayout());
      progressFlowPanel.setAlignmentX(0.0f);
      GridBagConstraints logoConstraints = new GridBagConstraints();
      logoConstraints.fill = GridBagConstraints.BOTH;
      logoConstraints.gridx = 0;
      logoConstraints.gridy = 0;
      logoConstraints.weighty = 1.0;
      progressFlowPanel.add(LayoutHelper.createLogo(), logoConstraints);
      logoConstraints.gridy = 1;
      logoConstraints.gridheight = GridBagConstraints.REMAINDER;
      progressFlowPanel.add(LayoutHelper.createBox(1, new Component[]{this.progressBar, this.messageLabel, this.statusLabel, this.versionLabel}), logoConstraints);
      this.progressPanel.setOpaque(false);
      this.progressPanel.add(progressFlowPanel, BorderLayout.WEST);
    } else {
      progressFlowPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
      progressFlowPanel.add(this.versionLabel);
      progressFlowPanel.add(this.statusLabel);
      this.progressPanel.add(progressFlowPanel, BorderLayout.WEST);
      this.progressPanel.add(this.messageLabel, BorderLayout.EAST);
    }
    JPanel footerPanel = new JPanel();
    footerPanel.setLayout(new BorderLayout());
    footerPanel.setOpaque(true);
    footerPanel.setBackground(this.bgColor);
    this.htmlPanel = this.createHtmlPanel();
    this.noIspLabel = this.createNoIspLabel(textColor);
    // The help link stays hidden until showHtmlPanel makes it visible.
    this.htmlPanel.setVisible(false);
    // Like the help link, the no-connection note shows only once the connection check says so.
    this.noIspLabel.setVisible(false);
    footerPanel.add(this.htmlPanel, BorderLayout.EAST);
    footerPanel.add(this.noIspLabel, BorderLayout.WEST);
    footerPanel.setBorder(FOOTER_BORDER);

    JPanel mainPanel = new JPanel();
    mainPanel.setOpaque(false);
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

    // The stats message panel appears only in standalone mode with stats present. dispose stops
    // what is started here.
    if (standalone) {
      if (gStats != null) {
        mainPanel.add(gStats.getMsgPanel());
        gStats.start();
      }
    }

    JPanel contentPanel = new JPanel();
    contentPanel.setOpaque(false);
    contentPanel.setLayout(new BorderLayout());

    if (buttonPanel != null) {
      contentPanel.add(buttonPanel, BorderLayout.NORTH);
    }

    if (!ClientMode.isNewLook()) {
      JLayeredPane siPanel = WelcomeDialogs.createImagePane(standalone, this, 1.0f);
      // createImagePane may return null, in which case no centre image is added.
      if (siPanel != null) {
        contentPanel.add(siPanel, BorderLayout.CENTER);
      }
    }

    // The new embedded look places its panels in an east column sized by ScreenMetrics with a
    // 50-pixel left inset. footerPanel is not added in this branch.
    if (ClientMode.isNewLook() && !standalone) {
      JPanel eastPadding = new JPanel();
      eastPadding.setLayout(new BoxLayout(eastPadding, BoxLayout.Y_AXIS));
      eastPadding.setOpaque(false);
      eastPadding.add(SplashScreen.wrapWithPadding(northEastPanel, 0, 5, 0));
      eastPadding.add(SplashScreen.wrapWithPadding(this.progressPanel, 0, 5, 0));
      // Adding htmlPanel and noIspLabel to a new container removes them from footerPanel, since a
      // Swing component has one parent.
      eastPadding.add(SplashScreen.wrapWithPadding(this.htmlPanel, 10, 5, 0));
      eastPadding.add(SplashScreen.wrapWithPadding(this.noIspLabel, 10, 5, 0));
      JPanel sizedByImageContainer = new JPanel();
      sizedByImageContainer.setPreferredSize(new Dimension(ScreenMetrics.getSplashWidth(), ScreenMetrics.getSplashHeight()));
      sizedByImageContainer.setOpaque(false);
      sizedByImageContainer.setAlignmentX(0.0f);
      sizedByImageContainer.setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 1.0;
      gbc.insets = new Insets(0, 50, 0, 0);
      sizedByImageContainer.add(eastPadding, gbc);
      contentPanel.add(sizedByImageContainer, BorderLayout.EAST);
    } else {
      mainPanel.add(northEastPanel);
      mainPanel.add(this.progressPanel);
      mainPanel.add(footerPanel);
      contentPanel.add(mainPanel, BorderLayout.SOUTH);
    }

    this.add(contentPanel);

    // Swing accepts setUndecorated only before the frame becomes displayable, so this must come
    // before pack.
    this.setUndecorated(decorate);
    this.setResizable(false);

    // Window close requests are ignored unless a listener handles them; standalone frames route
    // them to SplashCloseListener.
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    this.addKeyListener(new SplashKeyListener(this));

    if (standalone) {
      this.addWindowListener(new SplashCloseListener(this));
    }

    LayoutHelper.installAction(this, authPanel);
    if (this.splashImage != null) {
      this.setPreferredSize(new Dimension(this.splashImage.getWidth(null), this.splashImage.getHeight(null) + IMAGE_EXTRA_HEIGHT));
    }

    this.pack();
    StringUtils.centerOnScreen(this);
    WelcomeDialogs.register(this);
    // These sentinels make the first real advanceProgress pair count as new unless it is literally
    // "init".
    this.lastMessage = "init";
    this.lastStatus = "init";
    if (owner != null) {
      owner.addWindowListener(this.ownerWindowListener);
    }
  }

  /**
   * style is a FlowLayout alignment constant, and every call here passes 0, which is
   * FlowLayout.LEFT.
   */
  public static JPanel wrapWithPadding(Component component, int hgap, int vgap, int style) {
    JPanel panel = new JPanel(new FlowLayout(style, hgap, vgap));
    panel.add(component);
    panel.setOpaque(false);
    return panel;
  }

  /**
   * Swaps in the image returned by getSplashImage(true) and records it for flushing. It neither
   * resizes nor repaints the window.
   */
  public void showSplash() {
    LOG.info("Splashscreen: should not show ads");
    this.splashImage = SplashImageLoader.getSplashImage(true);
    loadedImages.add(this.splashImage);
  }

  /**
   * Hides the owner frame, but only for an embedded splash that has one.
   */
  public void hideSplash() {
    if (this.standalone || this.owner == null) {
      return;
    }
    this.owner.setVisible(false);
  }

  /**
   * Shows the owner frame again and brings it to front if it is hidden. It has no effect when
   * standalone or without an owner, and it does not touch the monitor.
   */
  public void stopMonitor() {
    if (this.standalone || this.owner == null) {
      return;
    }
    if (this.owner.isVisible()) {
      return;
    }
    this.owner.setVisible(true);
    this.owner.toFront();
  }

  @Override
  protected JRootPane createRootPane() {
    return new WelcomeRootPane(this);
  }

  /**
   * Stops the monitor, timer and stats and detaches from the owner before disposing the frame.
   * Shared images are flushed only in the classic look.
   */
  @Override
  public void dispose() {
    this.stopMonitorInternal();
    if (this.timer != null) {
      this.timer.cancel();
    }
    if (this.gStats != null) {
      this.gStats.stop();
    }

    if (this.owner != null) {
      this.owner.removeWindowListener(this.ownerWindowListener);
    }

    super.dispose();
    WelcomeDialogs.unregister(this);
    if (!ClientMode.isNewLook()) {
      SplashScreen.flushImages();
    }
  }

  private void stopMonitorInternal() {
    if (this.monitor != null) {
      // stage returns to 0 whenever a running monitor is cancelled.
      this.stage = 0;
      LOG.info("SPLASH Stop monitor");
      this.monitor.cancel();
    }
  }

  /**
   * Image.flush releases cached pixel data, and the image is rebuilt on its next use. The launcher
   * images are flushed together with every splash image recorded so far.
   */
  public static void flushImages() {
    LauncherImages.WELCOME_IMAGE.getImage().flush();
    LauncherImages.LOGO_IMAGE.getImage().flush();
    LauncherImages.BANNER_IMAGE.getImage().flush();
    for (Image image : loadedImages) {
      image.flush();
    }
  }

  /**
   * Disposable's teardown maps straight to dispose.
   */
  @Override
  public void destroy() {
    this.dispose();
  }

  @Override
  public void setVisible(boolean b) {
    // Showing a classic embedded splash hides a visible owner first.
    if (!ClientMode.isNewLook() && !this.standalone && b) {
      if (this.owner != null) {
        boolean bl = this.owner.isVisible();
        if (bl) {
          this.owner.setVisible(false);
        }
      }
    }

    if (!b) {
      this.stopMonitorInternal();
    } else if (!this.standalone && StringUtils.isNotEmpty(System.getProperty("restart"))) {
      if (this.monitor == null) {
        this.monitor = Snoozer.submitDaemon(logAfterMs, this.monitorCallback);
      } else {
        this.monitor.resume();
      }

      LOG.info("SPLASH Starting monitor");
    }

    // Classic or standalone windows use plain JFrame visibility. The new embedded look shows and
    // hides through ClientMode with a non-animated transition whose close action runs
    // closeSplashScreen.
    if (!ClientMode.isNewLook() || this.standalone) {
      this.setVisibleSuper(b);
      return;
    }

    // The new look shows and hides the window through a transition instead
    TransitionEffect transitionEffect = new TransitionEffect();
    transitionEffect.setShowing(b);
    transitionEffect.setBackground(this.bgColor);
    transitionEffect.setImage(this.splashImage);
    transitionEffect.setAnimated(false);
    transitionEffect.setDelay(0);
    transitionEffect.setModal(false);
    transitionEffect.setCloseAction(this::onCloseRequested);
    ClientMode.showWithTransition(this, transitionEffect);
  }

  /**
   * Null or empty text gives a single space. With the demo flag, a fixed demo text replaces the
   * argument; otherwise the argument is formatted into the logging-in text.
   */
  public void updateStatus(String string, boolean bl) {
    String string2 = " ";
    if (StringUtils.isNotEmpty(string)) {
      string2 = !bl ? loggingInTag.formatStrings(string) : loggingInDemoTag.toDisplayString();
    }
    this.messageLabel.setText(string2);
  }

  /**
   * Going offline hides the help link and shows the note. Coming back hides the note and shows the
   * link only while reconnecting.
   */
  public void setOffline(boolean bl) {
    if ((this.offline = bl)) {
      this.htmlPanel.setVisible(false);
      this.noIspLabel.setVisible(true);
      return;
    }
    this.noIspLabel.setVisible(false);
    if (this.reconnecting) {
      this.showHtmlPanel();
    }
  }

  /**
   * Takes a message and a status. For example, ("a","b") at 1000 ms counts as step 1, the same
   * pair at 1100 ms is ignored as too soon, and the same pair again at 1300 ms refreshes the
   * timing and log but adds no step.
   */
  void advanceProgress(String string, String string2) {
    long time = System.currentTimeMillis();
    long delta = this.lastStepTime == 0L ? -1L : time - this.lastStepTime;

    this.reconnecting = "reconnect".equals(string2);
    if (this.reconnecting) {
      if (!this.offline) {
        this.showHtmlPanel();
      }
    }

    if (this.offline) {
      this.noIspLabel.setVisible(true);
    }

    // While reconnecting, waiting is false only when the message is a suffix of "wait", such as
    // "wait" itself.
    this.waiting = !this.reconnecting ? true : !"wait".endsWith(string);

    // Steps that follow the previous one within the minimum interval are not counted
    boolean newProgress = !this.reconnecting && (delta == -1L || delta >= MIN_STEP_INTERVAL_MS);
    if (newProgress) {
      this.lastStepTime = time;
      newProgress = StringUtils.equals(string2, this.lastStatus) && StringUtils.equals(string, this.lastMessage) ? false : true;
      this.lastMessage = string;
      this.lastStatus = string2;
      if (newProgress) {
        // The bar takes the larger of its value and the new step, so taking back a step never
        // moves it backwards.
        this.progressBar.setValue(Math.max(this.progressBar.getValue(), ++this.step));
        this.progressDirty = true;
      }

      LOG.info(LOG_PREFIX + deltaFormat.format(delta) + " step " + this.step + " " + string + "." + string2);
      if (this.step > this.progressBar.getMaximum() - PROGRESS_HEADROOM) {
        this.progressBar.setMaximum(this.progressBar.getMaximum() + 1);
      }

      // paintImmediately paints synchronously, so it is done only on the event thread.
      boolean isValidating = SwingUtilities.isEventDispatchThread();

      if (isValidating) {
        Dimension dirty = this.progressBar.getSize();
        this.progressBar.paintImmediately(0, 0, dirty.width, dirty.height);
      }

    } else if (this.reconnecting) {
      // A reconnect call undoes the last counted step once.
      if (this.progressDirty) {
        --this.step;
        this.progressDirty = false;
      }
    }
  }

  /**
   * Shows the text through displayMessage, with logging, when no message is pending or when bl
   * forces it.
   */
  public void setOffline(boolean bl, String string) {
    if (this.pendingMessage == null || bl) {
      this.displayMessage(string, false);
    }
  }

  /**
   * Clearing the last pair makes the next progress step count as new. For example, "Retry in $sec
   * seconds" is shown as "Retry in seconds".
   */
  public void displayMessage(final String message, boolean skipLog) {
    this.pendingMessage = message;
    this.lastMessage = null;
    this.lastStatus = null;
    this.postMessage(message != null ? message.replace(SECONDS_PLACEHOLDER + " ", "") : null, skipLog);
  }

  /**
   * Logs unless skipLog is set, queues a StatusUpdate through runOnEdt, and repaints the progress
   * panel at once only when already on the event thread.
   */
  private void postMessage(final String message, boolean skipLog) {
    if (!skipLog) {
      LOG.info(LOG_PREFIX + message);
    }

    StringUtils.runOnEdt(new StatusUpdate(this, message));

    boolean isRenderingThread = SwingUtilities.isEventDispatchThread();

    if (isRenderingThread) {
      Dimension dirty = this.progressPanel.getSize();
      this.progressPanel.paintImmediately(0, 0, dirty.width, dirty.height);
    }
  }

  /**
   * Called with true while a prompt is up, which pauses the countdown, and with false after it.
   */
  public void setCountdownEnabled(boolean bl) {
    if (this.timerTask != null) {
      this.timerTask.setStopped(bl);
    }
  }

  /**
   * Any earlier timer is cancelled first, because a cancelled Timer cannot be reused. A count of
   * zero or less leaves no timer running. Otherwise the task first runs after 0 or 3000 ms,
   * depending on waiting, then once per second.
   */
  void startCountdown(int n) {
    if (this.timer != null) {
      this.timer.cancel();
    }

    this.countdown = n;
    this.immediate = false;
    if (!this.waiting) {
      this.immediate = true;
    }

    if (this.countdown <= 0) {
      return;
    }
    this.timer = new Timer(NamedThread.prefixedName("SplashTimer"));
    this.timerTask = new SplashRefreshTask(this);
    this.timer.schedule(this.timerTask, this.immediate ? 0L : 3000L, COUNTDOWN_PERIOD_MS);
  }

  void reset() {
    this.lastStepTime = 0L;
    this.step = 0;
    this.progressBar.setValue(0);
    // The maximum may have grown during a run, and it is kept if it is already above 40.
    this.progressBar.setMaximum(Math.max(this.progressBar.getMaximum(), MIN_PROGRESS_MAXIMUM));
    this.lastMessage = null;
    this.lastStatus = null;
    this.pendingMessage = null;
    this.setTitle("");
    if (this.timer != null) {
      this.timer.cancel();
    }
  }

  /**
   * The countdown is stopped before the cancel text is posted, then onClose runs, then the monitor
   * stops.
   */
  public void closeSplashScreen() {
    LOG.info("SPLASH Close pressed");
    this.startCountdown(0);
    this.postMessage(cancelPendingTag.toDisplayString(), false);
    if (this.onClose != null) {
      this.onClose.run();
    }

    this.stopMonitorInternal();
  }

  public void updateVersionLabel() {
    String versionText;
    if (this.versionLabel != null) {
      String version = FixConfig.getVersion();

      // Only the part before the first comma is shown
      if (StringUtils.isNotEmpty(version)) {
        // 44 is the comma character, so "1.2.3,extra" shows as "1.2.3". An empty version shows a
        // single space.
        int comma = version.indexOf(44);
        versionText = comma >= 0 ? version.substring(0, comma) : version;
      } else {
        versionText = " ";
      }

      this.versionLabel.setText(versionText);
      this.validate();
    }
  }

  public void scheduleRefresh() {
    StringUtils.runOnEdt(new ShowTask(this));
  }

  public void scheduleRecover() {
    StringUtils.runOnEdt(new HideTask(this));
  }

  private JComponent createHtmlPanel() {
    // A link pane with the connection-help text whose link activates LinkAction.
    JComponent htmlPane = HtmlTextPanes.getInstance().createLinkPane(CompetitionTags.CONNECTION_HELP.toDisplayString(), new LinkAction(this));
    htmlPane.setOpaque(false);
    return htmlPane;
  }

  private JComponent createNoIspLabel(Color textColor) {
    JLabel noIspComponent = new JLabel(noIspTag.toDisplayString());
    noIspComponent.setIcon(LauncherImages.NO_CONNECTION_ICON.getIcon());
    noIspComponent.setForeground(textColor);
    noIspComponent.setOpaque(false);
    noIspComponent.setBackground(this.bgColor);
    return noIspComponent;
  }

  private void onCloseRequested() {
    this.closeSplashScreen();
  }

  /**
   * Shows the link when the current connection enables a support link, or otherwise whenever the
   * install is not white-labeled. This method only ever shows the link; hiding it is left to
   * setOffline.
   */
  private void showHtmlPanel() {
    Connection active = ConnectionRegistry.getCurrent();
    boolean showHtml = false;

    if (active != null) {
      showHtml = active.isSupportLinkEnabled();
    }

    if (showHtml || this.htmlPanel != null && !InstallerType.getInstance().isInstall4jWhiteLabeled()) {
      this.htmlPanel.setVisible(true);
    }
  }

  /**
   * These static accessors and postCountdown give the package's helper classes read access to
   * private state.
   */
  static Image splashImageOf(SplashScreen splash) {
    return splash.splashImage;
  }

  static Color bgColorOf(SplashScreen splash) {
    return splash.bgColor;
  }

  static boolean immediateOf(SplashScreen splash) {
    return splash.immediate;
  }

  static int countdownOf(SplashScreen splash) {
    return splash.countdown;
  }

  static String pendingMessageOf(SplashScreen splash) {
    return splash.pendingMessage;
  }

  static JLabel statusLabelOf(SplashScreen splash) {
    return splash.statusLabel;
  }

  /**
   * Shows a countdown text without making it the pending message and without logging it.
   */
  static void postCountdown(SplashScreen splash, String message) {
    splash.postMessage(message, true);
  }

  /**
   * Lets setVisible reach JFrame's own visibility without recursing into its override.
   */
  private void setVisibleSuper(boolean visible) {
    super.setVisible(visible);
  }
}
