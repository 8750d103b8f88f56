/*
 * Lays out an optional icon to the west of a vertical column and adds one read-only editor pane
 * per distinct message text. The map keyed by text keeps the panes in display order, so removal
 * can rebuild the column from it. The hyperlinkPending flag is set and read only through the
 * package-level static accessors.
 */
package obtator.jutils;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The message area of a {@link WindowState}: the message type's icon beside a column of
 * messages. Links in a message run the action registered under the link, or, without actions,
 * open in the browser.
 */
public class MessageArea extends JPanel {
    private static final long serialVersionUID = 1L;

    private final Map<String, JComponent> messages = new LinkedHashMap<>();
    private final JPanel column = new JPanel();
    private boolean hyperlinkPending;

    public MessageArea(String message, Icon icon) {
        super(new BorderLayout(10, 0));
        setOpaque(false);
        this.column.setLayout(new BoxLayout(this.column, BoxLayout.Y_AXIS));
        this.column.setOpaque(false);
        if (icon != null) {
            JLabel iconLabel = new JLabel(icon);
            iconLabel.setVerticalAlignment(JLabel.TOP);
            add(iconLabel, BorderLayout.WEST);
        }
        add(this.column, BorderLayout.CENTER);
        // The first message goes through the same path as later ones, with no actions, so its
        // links get a HyperlinkActionHandler; a null message leaves the column empty.
        addMessage(message, null);
    }

    /**
     * Adds a message below the others; a message already shown is not added twice.
     */
    public void addMessage(String message, Map<String, ActionListener> actions) {
        if (message == null || this.messages.containsKey(message)) {
            return;
        }
        JEditorPane pane = new JEditorPane();
        // The pane renders HTML only when the text begins with "<html" in any case, e.g.
        // "<HTML><b>x</b>"; any other text is shown as plain text, markup included.
        pane.setContentType(message.regionMatches(true, 0, "<html", 0, 5) ? "text/html" : "text/plain");
        // Without this property, styled HTML text would ignore the Label font set on the next
        // line.
        pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        pane.setFont(UIManager.getFont("Label.font"));
        pane.setText(message);
        pane.setEditable(false);
        pane.setOpaque(false);
        pane.setBorder(BorderFactory.createEmptyBorder());
        if (actions != null) {
            pane.addHyperlinkListener(new ActionMapLinkListener(this, actions, message));
        } else {
            pane.addHyperlinkListener(new HyperlinkActionHandler(this));
        }
        // A strut goes before every message but the first, so three messages carry two struts.
        if (!this.messages.isEmpty()) {
            this.column.add(Box.createVerticalStrut(8));
        }
        this.column.add(pane);
        this.messages.put(message, pane);
        revalidate();
    }

    public void removeMessage(String message) {
        JComponent pane = this.messages.remove(message);
        if (pane == null) {
            return;
        }
        // The struts are not tracked in the map, so the column is emptied and refilled from the
        // remaining panes, putting one strut between each pair again.
        this.column.removeAll();
        for (JComponent c : this.messages.values()) {
            if (this.column.getComponentCount() > 0) {
                this.column.add(Box.createVerticalStrut(8));
            }
            this.column.add(c);
        }
        revalidate();
        repaint();
    }

    public Collection<String> getMessages() {
        // Returns the map's live key view in display order, so it reflects later additions and
        // removals.
        return this.messages.keySet();
    }

    static boolean isHyperlinkPending(MessageArea panel) {
        return panel.hyperlinkPending;
    }

    static void setHyperlinkPending(MessageArea panel, boolean pending) {
        panel.hyperlinkPending = pending;
    }
}
