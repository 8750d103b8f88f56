/*
 * Action listener that opens the help web link whenever an action fires, whatever the event holds.
 */
package obtator.jconnection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import obtator.trader.common.url.WebLinks;

class HelpLinkListener implements ActionListener {
	final HelpDialog owner;

	HelpLinkListener(final HelpDialog ownerp) {
		owner=ownerp;
	}

	@Override
	public void actionPerformed(final ActionEvent ignoreEventp) {
		WebLinks.HELP.open();
	}
}
