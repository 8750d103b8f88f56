/*
 * Receives all mouse and motion events once LauncherTextFieldUI registers it. A press on the
 * visible arrow of a field using that UI calls onArrowClick. A move over a component with a
 * visible arrow sets the default cursor when the component is disabled or the pointer is over the
 * arrow, and the text cursor elsewhere.
 */
package obtator.jtscomponents.plaf;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

/**
 * Global listener that reports arrow clicks on mouse presses and updates
 * the cursor of arrow components on mouse moves.
 */
final class MouseCursorListener implements AWTEventListener
{
   @Override
   public void eventDispatched(AWTEvent event)
   {
      if (!(event instanceof MouseEvent)) return;

      MouseEvent mouseEvent = (MouseEvent) event;
      Component sender = (Component) event.getSource();

      if (mouseEvent.getID() == MouseEvent.MOUSE_PRESSED && LauncherTextFieldUI.wasArrowClicked(mouseEvent))
      {
         // wasArrowClicked returns true only for an ArrowComponent, so this cast holds.
         ArrowComponent arrowComponent = (ArrowComponent) sender;
         if (arrowComponent.isArrowVisible())
            arrowComponent.onArrowClick();
      }

      if (mouseEvent.getID() != MouseEvent.MOUSE_MOVED) return;

      if (!(sender instanceof ArrowComponent)) return;

      ArrowComponent component = (ArrowComponent) sender;
      if (!component.isArrowVisible()) return;

      final Component trgt = sender;
      // A disabled component shows the default cursor everywhere, even over its text.
      if (!trgt.isEnabled())
      {
         trgt.setCursor(Cursor.getDefaultCursor());
         return;
      }

      // For a move event this only tests the pointer position, so it tells whether the pointer is
      // over the arrow.
      final boolean isArrowClick = LauncherTextFieldUI.wasArrowClicked(mouseEvent);
      Cursor cursor = isArrowClick ? Cursor.getDefaultCursor() : Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
      trgt.setCursor(cursor);
   }
}
