/*
 * Handles DOM link events by opening the link's HREF in the system browser on a background task
 * instead of letting the page navigate, with GstatWebPanel's standalone flag deciding which links
 * get opened.
 */
package obtator.gstat;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

import obtator.jutils.BrowserLauncher;
import obtator.jutils.StringUtils;

class GstatLinkListener implements EventListener
{
    @Override
    public void handleEvent(Event ev)
    {
        // In standalone mode any link with a non-empty HREF is only cancelled and never opened.
        boolean flagE = GstatWebPanel.isStandalone();
        Element link = (Element) ev.getTarget();
        String href = link.getAttribute("HREF");
        if (!flagE) {
            if (!StringUtils.isNotEmpty(href)) {
                return;
            }

            // script links are not opened in the browser
            if (href.startsWith("javascript:")) {
                ev.preventDefault();
                return;
            }
        }
        else if (StringUtils.isNotEmpty(href)) {
            ev.preventDefault();
            return;
        }

        // Opening runs off the event thread, and preventDefault stops the page from navigating
        // itself.
        StringUtils.runAsync(() -> openLink(href));
        ev.preventDefault();
    }

    private static void openLink(String link)
    {
        try {
            BrowserLauncher.openUrl(link, true);
        }
        catch (IOException e) {
            // A failure is only logged, because the click has already been cancelled.
            GstatWebPanel.getLogger().catching(e);
        }
    }


}
