/*
 * Extends the Swing file chooser so it opens in a directory taken from the app settings or a given
 * path, lets the current connection's session resolve that directory, and after an approved save
 * hands the chosen file to the session. createDialog builds its dialog: the chooser's captions and
 * buttons are translated through Localizer, a modal dialog is made for the nearest Frame or Dialog
 * above the parent, and the dialog is packed, centred and kept on top. Most branches test
 * WindowFrame.getActiveKey(); WindowFrame's static initializer sets that key when it is unset.
 */
package obtator.jtscomponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.UIManager;

import obtator.jsetting.AppSettings;
import obtator.ji18n.Localizer;
import obtator.jutils.WindowTopmost;

public class FileChooser extends JFileChooser {
	protected static final String CHOOSER_TAG = "JTS_FILE_CHOOSER";
	
	/**
	 * Shared by every instance; getCounter and getSharedCounter both return this same object.
	 */
	private static AtomicInteger instanceCounter = new AtomicInteger();
	
	protected static AtomicInteger getCounter() {
		return instanceCounter;
	}

	/**
	 * Returns the session of the connection registered as current, or null when no connection is
	 * current and the active key is set.
	 */
	protected static obtator.jconnection.ConnectionSession getBackend() {
		final obtator.jconnection.Connection connection = obtator.jconnection.ConnectionRegistry.getCurrent();
		if ( ( (WindowFrame.getActiveKey())==null ) || connection!=null)
			return connection.getSession();
		else
			return null;
	}

	/**
	 * Starts in the last directory stored in AppSettings; syncDirectory may then move the chooser
	 * to the directory the session resolves.
	 */
	public FileChooser() {
		super(AppSettings.getLastDirectory());
		File directory = new File(AppSettings.getLastDirectory());
		syncDirectory(directory);
	}

	public FileChooser(String path)	{
		super(path);

		File directory = new File(path);
		syncDirectory(directory);
	}

	public FileChooser(File dir) {
		super(dir);
		syncDirectory(dir);
	}

	/**
	 * Walks the component tree depth first: each JLabel and JButton gets its text through
	 * localizeLabel, and any other Container is searched in turn. Labels and buttons are tested
	 * before the Container case, so their children are not visited.
	 */
	private static void localizeComponents(final Container container) {
		for (int iComponent = 0; iComponent < container.getComponentCount(); iComponent++) {
			final Component component = container.getComponent(iComponent);

			if (((WindowFrame.getActiveKey())!=null) && (component instanceof JLabel)) {
				final JLabel lbl = (JLabel) component;
				lbl.setText(localizeLabel(lbl.getText()));
			} else
				if (((WindowFrame.getActiveKey())!=null) && (component instanceof JButton)) {
					final JButton btn = (JButton) component;
					btn.setText(localizeLabel(btn.getText()));
				} else
					if (((WindowFrame.getActiveKey())==null) ? (component instanceof JLabel) : (component instanceof Container)) {
						localizeComponents((Container) component);
					}

			if ((WindowFrame.getActiveKey())==null)
				break;
		}
	}

	// Translates the standard Swing file chooser captions, keeping a trailing colon
	private static String localizeLabel(final String originalText) {
		// Null or empty text is returned unchanged. For example, "File Name:" loses its colon,
		// matches "File Name", becomes Localizer.translate("File_Name_JFileChooser"), and the
		// finally block puts the colon back. A caption with no match keeps its own text.
		String result = originalText;

		if (((WindowFrame.getActiveKey())!=null) && (originalText != null) && (originalText.length() > 0)) {
			final boolean hasColon = originalText.endsWith(":");
			String parsedText = originalText;

			try {
				if (hasColon) {
					parsedText = originalText.substring(0, originalText.length() - 1);
				}
				result = parsedText;

				if ("Save In".equals(parsedText)) {
					result = Localizer.translate("Save_In_JFileChooser");
				} else
					if ("Look In".equals(parsedText)) {
						result = Localizer.translate("Look_In_JFileChooser");
					} else
						if ("File Name".equals(parsedText)) {
							result = Localizer.translate("File_Name_JFileChooser");
						} else
							if ("Files of Type".equals(parsedText)) {
								result = Localizer.translate("Files_of_Type_JFileChooser");
							} else
								if ("Save".equals(parsedText)) {
									result = Localizer.translate("Save_JFileChooser");
								} else
									if ("Open".equals(parsedText)) {
										result = Localizer.translate("Open_JFileChooser");
									} else
										if ("Cancel".equals(parsedText)) {
											result = Localizer.translate("Cancel_JFileChooser");
										}
			} catch (final Exception e) {
				// If a lookup throws, the stripped caption itself is tried as a key; if that also
				// throws, result keeps the stripped caption set before the lookup.
				try {
					result = Localizer.translate(parsedText);
				} catch (final Exception ignored) {
				}
			} finally {
				if (hasColon) {
					result += ":";
				}
			}
		}

		return result;
	}

	/**
	 * Asks the session to resolve the absolute path and changes the current directory only when
	 * the resolved path differs from it.
	 */
	private void syncDirectory(final File dir)	{
		final String fileName = dir.getAbsolutePath();
		if  (((WindowFrame.getActiveKey())==null) || ((getBackend()) != null)) {
			final String trimmedPath = getBackend().resolveDirectory(fileName);

			if (!fileName.equals(trimmedPath)) {
				super.setCurrentDirectory(new File(trimmedPath));
			}
		}
	}

	@Override
	protected JDialog createDialog(final Component parent) throws HeadlessException {
		// The title is translated like the captions and also stored as the AccessibleDescription
		// client property.
		final String title = localizeLabel(getUI().getDialogTitle(this));
		putClientProperty("AccessibleDescription", title);
		final Window window = findWindow(parent);
		final JDialog dialog = buildDialog(title, window);
		dialog.setComponentOrientation(getComponentOrientation());

		final Container contentPane = dialog.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(this, BorderLayout.CENTER);

		if ((WindowFrame.getActiveKey())==null) {
			return dialog;
		}

		// The decoration style is set only when JDialog defaults to look-and-feel decoration and
		// the current look and feel supports it.
		if (JDialog.isDefaultLookAndFeelDecorated() && UIManager.getLookAndFeel().getSupportsWindowDecorations()) {
			dialog.getRootPane().setWindowDecorationStyle(JRootPane.FILE_CHOOSER_DIALOG);
		}

		// Captions are translated before onDialogCreated runs, and pack follows the hook, so
		// anything a subclass adds there counts toward the dialog's size.
		localizeComponents(this);
		onDialogCreated(dialog);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		WindowTopmost.setAlwaysOnTop(dialog, true);

		return dialog;
	}

	/**
	 * Creates a modal dialog owned by the given Frame; any other window is cast to Dialog and owns
	 * the dialog instead.
	 */
	protected JDialog buildDialog(final String title, final Window oParentWindow) {
		JDialog dialog = null;

		if ((oParentWindow instanceof Frame)) {
			dialog = new JDialog((Frame)oParentWindow, title, true);
			if ((WindowFrame.getActiveKey())!=null) {
				return dialog;
			}
		}
		dialog = new JDialog((Dialog)oParentWindow, title, true);
		return dialog;
	}

	/**
	 * Hook for subclasses, called from createDialog after translation and before pack; does
	 * nothing here.
	 */
	protected void onDialogCreated(final JDialog dialog) {
	}

	/**
	 * With no parent, JOptionPane's shared root frame becomes the owner; otherwise the parent
	 * chain is climbed until a Frame or Dialog is reached.
	 */
	private static Window findWindow(final Component parent) throws HeadlessException {
		Window window;
		if (((WindowFrame.getActiveKey())!=null) && (parent == null)) {
			window = JOptionPane.getRootFrame();
		} else
			if (((WindowFrame.getActiveKey())==null) || (parent instanceof Frame)) {
				window = (Window) parent;
			} else
				if (parent instanceof Dialog) {
					window = (Window) parent;
				} else {
					window = findWindow(parent.getParent());
				}

		return window;
	}

	@Override
	public int showSaveDialog(Component parent) throws HeadlessException {
		int result = super.showSaveDialog(parent);

		// Only an approved save is recorded: the selected file goes to the session's saveDirectory
		// when a session exists.
		if (((WindowFrame.getActiveKey())!=null) && (result == APPROVE_OPTION) && (getBackend() != null))	{
			getBackend().saveDirectory(this.getSelectedFile());
		}

		return result;
	}

	static AtomicInteger getSharedCounter() 	{
		return FileChooser.getCounter();
	}
}
