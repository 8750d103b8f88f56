package obtator.jtscomponents.plaf.modern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.jupiter.api.Test;

import obtator.jtscomponents.effect.BlurEffects;
import obtator.jtscomponents.plaf.LauncherJtsLookAndFeel;
import obtator.jtscomponents.plaf.PlafSupport;

class FocusRingTest {

    /**
     * A focused modern button gets a ring on its outline; its inside stays as painted (the effect
     * once covered the whole button with its black shape).
     */
    @Test
    void focusRingLeavesTheButtonVisible() throws Exception {
        MetalLookAndFeel.setCurrentTheme(PlafSupport.createTheme(PlafSupport.ThemeType.CLASSIC));
        UIManager.setLookAndFeel(LauncherJtsLookAndFeel.class.getName());
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            try {
                JButton button = new JButton(" ");
                button.setPreferredSize(new Dimension(100, 30));
                JPanel panel = new JPanel();
                panel.add(button);
                frame.add(panel);
                frame.pack();
                frame.setVisible(true);
                Point center = SwingUtilities.convertPoint(button, 50, 15, frame.getRootPane());
                Point edge = SwingUtilities.convertPoint(button, 50, 1, frame.getRootPane());

                int before = paint(frame.getRootPane()).getRGB(center.x, center.y);
                BlurEffects.focusListener().focusGained(new FocusEvent(button, FocusEvent.FOCUS_GAINED));
                BufferedImage focused = paint(frame.getRootPane());

                assertEquals(before, focused.getRGB(center.x, center.y));
                assertNotEquals(before, focused.getRGB(edge.x, edge.y));
            } finally {
                frame.dispose();
            }
        });
    }

    private static BufferedImage paint(JRootPane root) {
        BufferedImage img = new BufferedImage(root.getWidth(), root.getHeight(), BufferedImage.TYPE_INT_RGB);
        root.paint(img.getGraphics());
        return img;
    }
}
