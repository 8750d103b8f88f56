/*
 * Hyperlink listener that passes each hyperlink event unchanged to the owning panel's onHyperlink
 * method.
 */
package obtator.jconnection;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HyperlinkHandler implements HyperlinkListener {
	final HyperlinkPanel owner;

	HyperlinkHandler(final HyperlinkPanel ownerp) {
		owner=ownerp;
	}

	@Override
	public void hyperlinkUpdate(final HyperlinkEvent ev) {
		owner.onHyperlink(ev);
	}
}
