/*
 * Turns a Metal text field into one whose foreground follows its editable state and which can
 * paint and react to a combo-box-like arrow at its right edge. Each paint swaps the foreground if
 * it came from the look and feel, fills the background, draws the arrow, then lets the superclass
 * paint the text. The editor rectangle is narrowed by the arrow's room so text and arrow do not
 * overlap. Clicks are handled by one global MouseCursorListener, registered by the first
 * installUI, which calls back into the static hit test here.
 */
package obtator.jtscomponents.plaf;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTextFieldUI;
import javax.swing.text.JTextComponent;

import mivalia.DontObfuscate;

import obtator.jtscomponents.DeleteLineAction;
import obtator.jtscomponents.effect.BlurEffects;

/**
 * {@link MetalTextFieldUI} that switches the foreground color with the
 * editable state of the component.
 * Furthermore it can draw an arrow in a text field like in a combo box.
 */
public class LauncherTextFieldUI extends MetalTextFieldUI implements DontObfuscate
{
   /**
    * Triangle size and gap in pixels; width plus offset (12) is both the room taken from the
    * editor rectangle and the distance from the arrow's left edge to the right inset, so painting
    * and hit testing agree.
    */
   private int m_arrowHeight = 5;
   private int m_arrowWidth = 9;
   private int m_arrowOffset = 3;
   /**
    * Holds the one application-wide mouse listener until the first installUI takes it;
    * getAndSet(null) leaves null behind, so later installs on any thread find nothing to register.
    */
   private static AtomicReference<AWTEventListener> installListener = new AtomicReference<>(new MouseCursorListener());

   /**
    * Creates a new UI instance.
    *
    * @param c the component
    * @return the instance
    */
   public static ComponentUI createUI(JComponent c)
   {
      return new LauncherTextFieldUI();
   }

   @Override
   public void installUI(JComponent c)
   {
      // the global mouse listener is registered only once
      AWTEventListener currentListener;
      // Both masks are needed: presses trigger arrow clicks and moves update the cursor.
      if ((currentListener = installListener.getAndSet(null)) != null)
         Toolkit.getDefaultToolkit().addAWTEventListener(currentListener, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);

      super.installUI(c);
      // A component opts out of the focus blur listener by setting the SUPPRESS_FOCUS_EFFECT
      // client property to any value.
      if (c.getClientProperty("SUPPRESS_FOCUS_EFFECT") == null)
         c.addFocusListener(BlurEffects.focusListener());
   }

   @Override
   public void uninstallUI(JComponent c)
   {
      super.uninstallUI(c);
      c.removeFocusListener(BlurEffects.focusListener());
   }

   @Override
   protected void installKeyboardActions()
   {
      super.installKeyboardActions();

      // SwingUtilities.getUIActionMap returns null when no UI action map is installed; then
      // delete-line is simply not added.
      ActionMap actions = SwingUtilities.getUIActionMap(getComponent());
      if (actions != null)
         actions.put("delete-line", new DeleteLineAction());
   }

   @Override
   public void update(Graphics g, JComponent c)
   {
      final JTextComponent o = (JTextComponent) c;
      // Only a look-and-feel foreground is swapped; a color set by the application is not a
      // ColorUIResource and is kept. Non-editable fields get the palette's disabled foreground,
      // editable ones the TextField.foreground default.
      if (o.getForeground() instanceof ColorUIResource)
      {
         if (!o.isEditable())
            o.setForeground(new ColorUIResource(PlafSupport.getPalette().getDisabledForeground()));
         else
            o.setForeground(UIManager.getColor("TextField.foreground"));
      }

      // Order matters: background first, then the arrow, then the text via super.update; because
      // paintBackground is empty, the arrow is not painted over.
      fillBackground(g, c);
      drawArrow(g, c);
      super.update(g, c);
   }

   private void fillBackground(Graphics g, Component c)
   {
      g.setColor(c.getBackground());
      Rectangle rect = super.getVisibleEditorRect();
      // Uses the superclass rectangle, which is not shrunk, so the fill runs from x 0 across the
      // text area and the arrow space up to the right inset.
      g.fillRect(0, rect.y, (int) rect.getWidth() + rect.x, (int) rect.getHeight());
   }

   /**
    * Left empty because fillBackground has already painted the background before the arrow.
    */
   @Override
   protected void paintBackground(Graphics g)
   {
   }

   @Override
   protected Rectangle getVisibleEditorRect()
   {
      Rectangle rect = super.getVisibleEditorRect();

      // leave room for the arrow
      if (rect != null)
         rect.width -= m_arrowWidth + m_arrowOffset;
      return rect;
   }

   private void drawArrow(Graphics g, JComponent c)
   {
      if ((!(c instanceof ArrowComponent)))
         return;
      ArrowComponent arrowComponent = (ArrowComponent) c;
      if (!arrowComponent.isArrowVisible())
         return;
      // Example: size 200x24 and right inset 2 give x = 200 - 9 - 3 - 2 = 186 and y = (24 - 5) / 2
      // = 9.
      int x = c.getSize().width - m_arrowWidth - m_arrowOffset - c.getInsets().right;
      drawArrowAt(c, g, x, (c.getSize().height - m_arrowHeight) / 2);
   }

   private boolean isArrowHit(JComponent c, Point p)
   {
      // Same boundary as drawArrow: for width 200 and right inset 2, any x above 186 is a hit; the
      // vertical position is not checked.
      return p.x > c.getSize().width - m_arrowWidth - m_arrowOffset - c.getInsets().right;
   }

   public void drawArrowAt(Component comp, Graphics g, int x, int y)
   {
      // Translating lets drawTriangle draw from 0,0; translating back restores the caller's
      // coordinates for the rest of the paint.
      g.translate(x, y);
      g.setColor(comp.getForeground());
      drawTriangle(g, m_arrowWidth, m_arrowHeight);
      g.translate(-x, -y);
   }

   public static void drawTriangle(Graphics g, int triangleWidth, int triangleHeight)
   {
      // each line is two pixels shorter than the one above
      for (int i = 0; i < triangleHeight; i++)
      {
         // With width 9 and height 5 the rows at y 1 to 5 span x 0-9, 1-8, 2-7, 3-6 and 4-5, a
         // triangle pointing down.
         g.drawLine(i, i + 1, i + triangleWidth, i + 1);
         triangleWidth -= 2;
      }
   }

   private static boolean isArrowClick(MouseEvent mouseEvent)
   {
      final Component sender = (Component) mouseEvent.getSource();
      if ((!(sender instanceof ArrowComponent)) || !((ArrowComponent) sender).isArrowVisible())
         return false;
      // Only a JTextField using this UI can be hit tested, since the arrow geometry lives in the
      // UI instance; any other arrow component yields false.
      if (sender instanceof JTextField && ((JTextField) sender).getUI() instanceof LauncherTextFieldUI)
      {
         LauncherTextFieldUI textFieldUI = (LauncherTextFieldUI) ((JTextField) sender).getUI();
         return textFieldUI.isArrowHit((JComponent) sender, mouseEvent.getPoint());
      }
      return false;
   }

   /**
    * Package-private entry used by MouseCursorListener for both presses and moves.
    */
   static boolean wasArrowClicked(MouseEvent mouseEvent)
   {
      return LauncherTextFieldUI.isArrowClick(mouseEvent);
   }
}
