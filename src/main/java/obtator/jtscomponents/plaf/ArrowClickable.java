package obtator.jtscomponents.plaf;

/**
 * Something that reacts to a click on its arrow.
 */
public interface ArrowClickable
{
   /**
    * Called when the arrow was clicked.
    */
   void onArrowClick();
}
