/*
 * Opens activated links whose description passes StringUtils.isFlagUrl, and limits how often this
 * can happen. It sets the owning MessageArea's pending flag before opening, and a daemon task
 * clears the flag after 1000 ms, so further clicks in that second are dropped.
 */
package obtator.jutils;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import obtator.jutils.thread.Snoozer;

class HyperlinkActionHandler implements HyperlinkListener {
    final MessageArea owner;

    HyperlinkActionHandler(MessageArea swd) {
        this.owner = swd;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent event) {
        if (HyperlinkEvent.EventType.ACTIVATED.equals(event.getEventType())) {
            String description = event.getDescription();
            boolean flagUrl = StringUtils.isFlagUrl(description);
            if (!flagUrl) {
                return;
            }

            if (MessageArea.isHyperlinkPending(this.owner)) {
                return;
            }

            MessageArea.setHyperlinkPending(this.owner, true);

            try {
                // A failure to open is only logged, and the flag reset below is still scheduled.
                BrowserLauncher.open(description, true);
            } catch (Exception exception) {
                AppLog.logErrorThrowable(exception);
            }

            Snoozer.submitDaemon(1000, new ResetHyperlinkFlagTask(this));
        }

    }
}
