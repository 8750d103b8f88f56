/*
 * Base for application-modal error dialogs that show an HTML message beside a 48-pixel error icon,
 * with a single Close button. Subclasses decide what a clicked link does by implementing
 * onHyperlink, which receives the pane's hyperlink events. The constructor builds the layout,
 * applies the application font size and packs, but does not show the dialog; callers position it
 * and call setVisible. The static show picks the message text by installer type and opens a
 * BadCredentialsDialog, blocking until the dialog is closed.
 */
package obtator.jconnection;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLEditorKit;

import obtator.AppContext;
import obtator.autoupdate.InstallerType;
import obtator.ji18n.Localizer;
import obtator.trader.common.BasicImage;
import obtator.trader.common.UiComponents;
import obtator.trader.action.CloseAction;
import obtator.trader.common.tag.CompetitionTags;
import obtator.jtscomponents.plaf.ModernUIDefaults;
import obtator.jtscomponents.ButtonBar;

/**
 * Display a message with clickable links.
 */
public abstract class HyperlinkPanel extends JDialog {

	protected abstract void onHyperlink(HyperlinkEvent evt);

	public HyperlinkPanel(Window parent, String title, String msg) {
		// Application-modal: input to every other window of the application is blocked while this
		// dialog is open.
		super(parent, title, Dialog.ModalityType.APPLICATION_MODAL);

		JPanel content = (JPanel) getContentPane();
		content.setLayout(new BorderLayout(10, 10));

		JPanel contentPanel = new JPanel(new BorderLayout(10, 10));
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(contentPanel, BorderLayout.CENTER);

		final BasicImage wImage = new BasicImage("error", 48);
		JTextPane htmlOverview = createMessagePane(msg);
		JPanel ctrlPanel = createButtonPanel();

		contentPanel.add(new JLabel(wImage.getDefaultIcon()), BorderLayout.WEST);
		contentPanel.add(htmlOverview, BorderLayout.CENTER);
		contentPanel.add(ctrlPanel, BorderLayout.SOUTH);

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new HyperlinkWindowListener(this));

		// The font size is applied before pack, so the packed size fits the final text size.
		AppContext.applyCurrentFontSize(content);
		pack();
	}

	private JTextPane createMessagePane(String msg) {
		JTextPane pane = new JTextPane();
		pane.setEditorKit(new HTMLEditorKit());
		pane.setEditable(false);
		// Makes the HTML pane use the component font set on the next line instead of the HTML
		// renderer's default font.
		pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		pane.setFont(UIManager.getFont("TextField.font"));
		pane.setBackground(UiComponents.getPanelBackground());
		pane.addHyperlinkListener(new HyperlinkHandler(this));
		// The text is set after the HTML editor kit is installed, so the message is parsed as HTML
		// and its links become clickable.
		pane.setText(msg);
		ModernUIDefaults.applyLinkStyle(pane);
		return pane;
	}

	private JPanel createButtonPanel() {
		final CloseAction dialogAction = new HyperlinkPanelCloseAction(this, CompetitionTags.CLOSE_CAPTION);
		// The cancel key triggers the same close action as the button.
		UiComponents.bindCancelAction(this, dialogAction);

		ButtonBar bar = new ButtonBar();
		bar.setLayout(new FlowLayout(FlowLayout.CENTER));
		bar.add(dialogAction.toButton(false));
		bar.layoutButtons();
		return bar;
	}

	private void close() {
		this.dispose();
	}

	public static void showBadCredentials(Window parent) {
		String title = Localizer.translate("Unrecognized_username_or_password");
		show(parent, title);
	}

	public static void show(Window parent, String title) {
		String msg;
		if (InstallerType.getInstance().isInstall4jWhiteLabeled()) {
			msg = Localizer.translate("Bad_Username_Reset_Password");
		} else {
			msg = Localizer.translate("Bad_Username_Reset_Password_IB_New");
		}

		HyperlinkPanel w = new BadCredentialsDialog(parent, title, msg);
		// Passing null centres the dialog on the screen rather than on the parent window.
		w.setLocationRelativeTo(null);
		// Blocks until the modal dialog is closed.
		w.setVisible(true);
	}

	/**
	 * Static access to the private close, for other classes in the package.
	 */
	static void closeDialog(HyperlinkPanel t) {
		t.close();
	}
}
