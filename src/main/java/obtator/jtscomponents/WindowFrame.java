package obtator.jtscomponents;

import java.awt.Color;
import java.awt.Container;
import java.awt.Image;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;

import feature.search.recorder.KeyRecorder;
import obtator.jutils.AppLog;
import obtator.trader.common.FrameDecorator;
import trader.common.Refreshable;

/**
 * Frame that copies its owner window's title, icons and content pane, and can map Escape to a
 * configured action.
 */
public class WindowFrame extends JFrame implements KeyRecorder, Refreshable {
	protected Window owner;
	protected Color background;
	protected Image icon;

	static {
		// Sets the active key once at class load, so the key-guarded branches in this package take
		// their non-null path.
		if ( (WindowFrame.getActiveKey())==null )
			WindowFrame.setActiveKey("cjRZE");
	}

	public Window ownerWindow() {
		return owner;
	}

	private KeyEventDispatcher keyDispatcher;
	private WindowAdapter windowListener;

	public WindowFrame()	{
		super();
		initFrame();
	}

	private void initFrame() {
		FrameDecorator.decorate((RootPaneContainer) this);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
	}

	/**
	 * Hiding this frame disposes it, and showing it returns right away. After a hide, focus goes
	 * back to the current connection's window when there is one.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if ( (WindowFrame.getActiveKey())!=null ) {
			if ( visible )
				return;
			dispose();
		}
		final obtator.jconnection.Connection connection = obtator.jconnection.ConnectionRegistry.getCurrent();
		if (((WindowFrame.getActiveKey())==null) || (connection!=null)) {
			Window ownerWnd = connection.getWindow();
			if ( ((WindowFrame.getActiveKey())==null) || ownerWnd!=null)
				ownerWnd.requestFocus();
		}
	}

	public void attachToWindow(final Window ownerWindow, WindowConfig config)	{
		Window listenedWindow = owner;
		if ( (WindowFrame.getActiveKey())!=null ) {
			if (owner == null) {
				// Only the first attachment copies the owner's location. Later attachments keep the
				// frame where it is.
				if (ownerWindow.getLocation() != null) {
					this.setLocation(ownerWindow.getLocation());
				}
			}
			// Every attachment takes the size the owner's content needs.
			this.setPreferredSize(ownerWindow.getPreferredSize());

			owner = ownerWindow;
			setDefaultCloseOperation(config.getCloseOperation());
			setTitle(titleOf(ownerWindow));
			setIconImages(ownerWindow.getIconImages());
			applyTheme(ownerWindow, config);
			attachListeners(config);
			listenedWindow = ownerWindow;
		}

		// Adds a resize listener on the window being followed, then re-packs.
		listenedWindow.addComponentListener(new ResizeListener(this));
		refresh();
	}

	protected void applyTheme(final Window ownerWindow, WindowConfig config) {
		icon = config.getIcon();
		background = config.getBackground();
		super.setContentPane(contentPaneOf(ownerWindow));
	}

	protected void detachListeners() {
		if ( ( (WindowFrame.getActiveKey())!=null ) && keyDispatcher != null )
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyDispatcher);

		if ( ( (WindowFrame.getActiveKey())==null ) || windowListener != null )
			this.removeWindowListener(windowListener);
	}

	protected void attachListeners(final WindowConfig config)	{
		// Removes the previous dispatcher and listener first, so attaching again does not fire
		// Escape twice.
		detachListeners();

		final Runnable escapeCommand = config.getEscapeAction();
		if ( ( (WindowFrame.getActiveKey())!=null ) && config.getEscapeAction() != null)	{
			// The dispatcher is registered with the global focus manager, so it sees key events
			// from every window; it acts only on those of this frame, while it has the focus.
			keyDispatcher = e -> isFocused() && handleEscape(escapeCommand, e);
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyDispatcher);

			windowListener = new CloseListener(this, escapeCommand);
			this.addWindowListener(windowListener);
		}
	}

	/**
	 * Borrows the owner's content pane. Owners that are not RootPaneContainers give null.
	 */
	protected Container contentPaneOf(Window ownerWindow)	{
		if (((WindowFrame.getActiveKey())!=null)) {
			if ((ownerWindow instanceof RootPaneContainer))
				return ((RootPaneContainer) ownerWindow).getContentPane();
			else
				return null;
		}
		else
			return ownerWindow;
	}

	/**
	 * Uses the title of a JFrame or JDialog owner, and null for any other window.
	 */
	private String titleOf(Window ownerWindow) {
		if (((WindowFrame.getActiveKey())!=null) && (ownerWindow instanceof JFrame)) {
			return ((JFrame) ownerWindow).getTitle();
		}
		else
			return (((WindowFrame.getActiveKey())==null) ? (ownerWindow instanceof JFrame) : (ownerWindow instanceof JDialog)) ? ((JDialog) ownerWindow).getTitle() : null;
	}

	@Override
	public void refresh() {
		// Runs synchronously on the calling thread.
		final Runnable refresher = this::relayout;
		refresher.run();
	}

	@Override
	public void dispose() {
		// Removes the global key dispatcher before disposing, so Escape does not keep reaching a
		// closed frame.
		detachListeners();
		AppLog.destroyIfDisposable(owner);
		super.dispose();
	}

	@Override
	protected JRootPane createRootPane() {
		return new WindowRootPane(this);
	}

	private void relayout() {
		invalidate();
		pack();
	}

	/**
	 * Returning true marks the press of Escape as handled, so the event is not dispatched further.
	 */
	private static boolean handleEscape(final Runnable escapeCommand, final KeyEvent evt) {
		boolean result = false;

		if (((WindowFrame.getActiveKey())!=null) ) {
			if (evt.getID() == KeyEvent.KEY_PRESSED && evt.getKeyCode() == KeyEvent.VK_ESCAPE)	{
				escapeCommand.run();
				result = true;
			}
		}
		else
			result = (evt.getKeyCode() & 1) != 0;

		return result;
	}

	public static void setActiveKey(String activeKey_param) {
		activeKey = activeKey_param;
	}

	public static String getActiveKey() {
		return activeKey;
	}
	private static String activeKey;

	/**
	 * How the frame shows borrowed content: close operation, icon, background and the action run
	 * on Escape or when the frame is closed (none by default).
	 */
	public static class WindowConfig {
		private int closeOperation = DISPOSE_ON_CLOSE;
		private Image icon;
		private Color background;
		private Runnable escapeAction;

		public int getCloseOperation() {
			return closeOperation;
		}

		public void setCloseOperation(int closeOperation) {
			this.closeOperation = closeOperation;
		}

		public Image getIcon() {
			return icon;
		}

		public void setIcon(Image icon) {
			this.icon = icon;
		}

		public Color getBackground() {
			return background;
		}

		public void setBackground(Color background) {
			this.background = background;
		}

		public Runnable getEscapeAction() {
			return escapeAction;
		}

		public void setEscapeAction(Runnable escapeAction) {
			this.escapeAction = escapeAction;
		}
	}

	/**
	 * Re-lays out the frame when the followed window changes size.
	 */
	static class ResizeListener extends ComponentAdapter {
		final WindowFrame frame;

		ResizeListener(WindowFrame frame) {
			this.frame = frame;
		}

		@Override
		public void componentResized(ComponentEvent e) {
			frame.refresh();
		}
	}

	/**
	 * Closing the frame runs the escape action.
	 */
	static class CloseListener extends WindowAdapter {
		final WindowFrame frame;
		final Runnable action;

		CloseListener(WindowFrame frame, Runnable action) {
			this.frame = frame;
			this.action = action;
		}

		@Override
		public void windowClosing(WindowEvent e) {
			action.run();
		}
	}

	/**
	 * Root pane that shows the configured background, when one is set.
	 */
	static class WindowRootPane extends JRootPane {
		final WindowFrame frame;

		WindowRootPane(WindowFrame frame) {
			this.frame = frame;
		}

		@Override
		public Color getBackground() {
			return frame != null && frame.background != null ? frame.background : super.getBackground();
		}

		/**
		 * Paints the configured background itself: the borrowed content (the splash) is not opaque, and
		 * the window's own buffer, which would clear to it, is off once a content used getGraphics.
		 */
		@Override
		public boolean isOpaque() {
			return frame != null && frame.background != null || super.isOpaque();
		}
	}
}
