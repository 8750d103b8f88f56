/*
 * Wraps another list cell renderer so PreferredChannel entries show their constant name, and the
 * service's current preferred channel is drawn in bold italic. The delegate supplies the rest of
 * the look, such as selection colors; this class changes only the text and font of the label it
 * returns.
 */
package obtator.autoupdate;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class PreferredChannelRenderer implements ListCellRenderer {

    /**
     * The service is fetched once at construction. The preferred channel itself is read on every
     * render call, so a changed preference shows on the next repaint.
     */
    private final IAutoUpdateService autoUpdateService = AutoUpdateChecker.getService();
    private final ListCellRenderer delegate;

    public PreferredChannelRenderer(ListCellRenderer delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus)
    {
        // The delegate must return a JLabel and value must be a non-null PreferredChannel;
        // otherwise the casts throw ClassCastException or NullPointerException.
        JLabel delegateComponent = (JLabel) delegate.getListCellRendererComponent(
                list, value, index, isSelected, cellHasFocus);
        JLabel component = delegateComponent;
        component.setText(((PreferredChannel) value).name());
        if (value.equals(autoUpdateService.getPreferredChannel())) {
            Font font = delegateComponent.getFont();
            // Bold and italic style bits are OR'ed together, and the font name and size are kept.
            delegateComponent.setFont(new Font(font.getFontName(),Font.BOLD | Font.ITALIC,font.getSize()));
        }
        return component;
    }
}
