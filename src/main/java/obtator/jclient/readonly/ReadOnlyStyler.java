/*
 * Recolours every JLabel and text component inside a panel, at any depth, with the look-and-feel's
 * read-only foreground colour; when that colour is not defined, nothing changes.
 */
package obtator.jclient.readonly;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * Gives a panel of a read-only session the read-only text colour.
 */
public final class ReadOnlyStyler {
    private ReadOnlyStyler() {
    }

    public static void apply(final JComponent panel) {
        final Color color = UIManager.getColor("ModernreadOnlyTextArea.foreground");
        if (color != null) {
            applyColor(panel, color);
        }
    }

    private static void applyColor(final Container container, final Color color) {
        for (final Component c : container.getComponents()) {
            if (c instanceof JLabel || c instanceof JTextComponent) {
                c.setForeground(color);
            }
            // Recursing into every Container, labels and text components included, reaches nested
            // panels at any depth.
            if (c instanceof Container) {
                applyColor((Container) c, color);
            }
        }
    }
}
