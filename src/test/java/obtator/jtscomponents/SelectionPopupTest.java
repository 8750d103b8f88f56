package obtator.jtscomponents;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class SelectionPopupTest {

    /** The saved logins show under the user-name field; picking one tells the host, then the handler. */
    @Test
    void pickingAnEntryTellsHostThenHandler() throws Exception {
        List<String> calls = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            try {
                JTextField field = new JTextField(15);
                JPanel panel = new JPanel();
                panel.add(field);
                frame.add(panel);
                frame.setSize(new Dimension(400, 300));
                frame.setVisible(true);
                List<SelectableItem> logins = Arrays.asList(() -> "user1", () -> "user2");
                new SelectionPopup(field, logins, i -> calls.add("host " + i.getText()),
                        i -> calls.add("handler " + i.getText())).show();
                JPopupMenu menu = findPopup(frame);
                assertEquals(2, menu.getComponentCount());
                ((JMenuItem) menu.getComponent(1)).doClick();
            } finally {
                frame.dispose();
            }
        });
        assertEquals(Arrays.asList("host user2", "handler user2"), calls);
    }

    /** A popup that fits in the frame is a lightweight one in the frame's popup layer. */
    private static JPopupMenu findPopup(JFrame frame) {
        for (Component c : frame.getLayeredPane().getComponentsInLayer(JLayeredPane.POPUP_LAYER)) {
            if (c instanceof JPopupMenu) {
                return (JPopupMenu) c;
            }
            for (Component child : ((Container) c).getComponents()) {
                if (child instanceof JPopupMenu) {
                    return (JPopupMenu) child;
                }
            }
        }
        throw new AssertionError("popup not shown");
    }
}
