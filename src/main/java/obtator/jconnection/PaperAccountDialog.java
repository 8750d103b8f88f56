/*
 * Notice that offers to create a paper trading account. The message depends on whether a creation
 * link is configured. Only the create-account link opens a page; any other clicked link is logged.
 */
package obtator.jconnection;

import java.awt.Window;

import javax.swing.event.HyperlinkEvent;

import obtator.ji18n.Localizer;
import obtator.jutils.AppLog;
import obtator.trader.common.url.MiscUrls;

public class PaperAccountDialog extends HyperlinkPanel {
	private PaperAccountDialog(Window parent, String title, String msg) {
		super(parent, title, msg);
	}

	@Override
	protected void onHyperlink(HyperlinkEvent evt) {
		if (HyperlinkEvent.EventType.ACTIVATED.equals(evt.getEventType())) {
			String desc = evt.getDescription();
			if (desc.contains("#create_paper_acct")) {
				MiscUrls.paperAccountCreation.open(getContentPane());
				return;
			} else {
				// Unrecognised links are logged with this fixed text instead of their own
				// description.
				desc = "Unknown HyperlinkEvent in PaperAccountCreationPromptFrame";
			}

			AppLog.logMessage(desc);
		}
	}

	public static final void show(Window parent) {
		// Without a configured creation link, a different message is shown, so it offers no
		// working create-account link.
		String msg = MiscUrls.paperAccountCreation.hasValue() ? Localizer.translate("Create_paper_account")
			: Localizer.translate("NO_PAPER_MAPPING");

		String title = Localizer.translate("Paper_Account_Notice");
		PaperAccountDialog w = new PaperAccountDialog(parent, title, msg);

		w.setLocationRelativeTo(null);
		// Modal through HyperlinkPanel, so this call returns only after the notice is closed.
		w.setVisible(true);
	}

}
