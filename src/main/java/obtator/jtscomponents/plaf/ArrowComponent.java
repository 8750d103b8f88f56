package obtator.jtscomponents.plaf;

/**
 * Describes an object that can render an arrow component and support hitting.
 */
public interface ArrowComponent extends ArrowClickable
{
   /**
    * Signals if the component shows its arrow.
    *
    * @return true if the arrow is shown
    */
   boolean isArrowVisible();
}
