/*
 * Sends an activated hyperlink in a MessageArea to the ActionListener stored in the map under the
 * link's description. Hover and exit events are ignored.
 */
package obtator.jutils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class ActionMapLinkListener implements HyperlinkListener {
    final Map actions;
    final String messageText;
    final MessageArea owner;

    ActionMapLinkListener(MessageArea lm, Map map, String msg) {
        this.owner = lm;
        this.actions = map;
        this.messageText = msg;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent event) {
        if (HyperlinkEvent.EventType.ACTIVATED.equals(event.getEventType())) {
            String desc = event.getDescription();
            // The map is raw, so a value that is not an ActionListener fails here with a
            // ClassCastException.
            ActionListener callback = (ActionListener)this.actions.get(desc);
            if (null == callback) {
                // The whole message text is logged, because the unmatched description is not.
                AppLog.logWarning("Unknown url action in the message:" + this.messageText);
            } else {
                // 1001 is ActionEvent.ACTION_PERFORMED. The owning MessageArea is the event
                // source.
                callback.actionPerformed(new ActionEvent(this.owner, 1001, "#action"));
            }
        }

    }
}
