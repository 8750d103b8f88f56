/*
 * Opens MiscUrls.LINK for its owner panel when a hyperlink is activated. Hover enter and exit
 * events are ignored, and the URL of the clicked link is not read.
 */
package obtator.jclient;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HyperlinkHandler implements HyperlinkListener {
    
    final HtmlMessagePanel owner;

    HyperlinkHandler(HtmlMessagePanel owner) {
        this.owner = owner;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            obtator.trader.common.url.MiscUrls.LINK.open(owner);
        }
    }
    
}
