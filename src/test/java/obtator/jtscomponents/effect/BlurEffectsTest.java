package obtator.jtscomponents.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.jupiter.api.Test;

import obtator.jtscomponents.plaf.LauncherJtsLookAndFeel;
import obtator.jtscomponents.plaf.PlafSupport;

class BlurEffectsTest {

    /** The focus glow of the launcher's delegates shows around the focused field and goes away with the focus. */
    @Test
    void glowFollowsTheFocus() throws Exception {
        MetalLookAndFeel.setCurrentTheme(PlafSupport.createTheme(PlafSupport.ThemeType.CLASSIC));
        UIManager.setLookAndFeel(LauncherJtsLookAndFeel.class.getName());
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            try {
                JTextField field = new JTextField(10);
                JPanel panel = new JPanel();
                panel.add(field);
                frame.add(panel);
                frame.pack();
                frame.setVisible(true);

                BlurEffects.focusListener().focusGained(new FocusEvent(field, FocusEvent.FOCUS_GAINED));
                ComponentEffectBase glow = glowOf(frame);
                assertTrue(glow.isVisible());
                Rectangle at = SwingUtilities.convertRectangle(panel, field.getBounds(), frame.getLayeredPane());
                assertEquals(new Rectangle(at.x - 25, at.y - 25, at.width + 50, at.height + 50), glow.getBounds());

                BlurEffects.focusListener().focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
                assertFalse(glow.isVisible());
            } finally {
                frame.dispose();
            }
        });
    }

    private static ComponentEffectBase glowOf(JFrame frame) {
        for (Component c : frame.getLayeredPane().getComponents()) {
            if (c instanceof FocusGlowEffect) {
                return (ComponentEffectBase) c;
            }
        }
        throw new AssertionError("no glow in the layered pane");
    }
}
