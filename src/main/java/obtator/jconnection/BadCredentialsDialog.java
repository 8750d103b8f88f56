/*
 * Error dialog for a failed login. The password reset link and the account status link each open
 * their web page; any other activated link is logged.
 */
package obtator.jconnection;

import java.awt.Window;

import javax.swing.event.HyperlinkEvent;

import obtator.jutils.AppLog;
import obtator.trader.common.url.MiscUrls;

final class BadCredentialsDialog extends HyperlinkPanel {

	BadCredentialsDialog(Window parent, String title, String msg) {
		super(parent, title, msg);
	}

	@Override
	protected void onHyperlink(HyperlinkEvent evt) {
		// Only clicks (ACTIVATED) are handled; hover enter and exit events fall through silently.
		if (HyperlinkEvent.EventType.ACTIVATED.equals(evt.getEventType())) {
			String desc = evt.getDescription();
			if (desc.contains("#pass_reset")) {
				MiscUrls.passResetDefault.open(getContentPane());
				return;
			} else if (desc.contains("#account_status")) {
				MiscUrls.accountStatus.open(getContentPane());
				return;
			} else {
				// Unknown links are logged with this fixed text in place of their own description.
				desc = "Unknown HyperlinkEvent in PaperAccountCreationPromptFrame";
			}

			AppLog.logMessage(desc);
		}
	}
}
