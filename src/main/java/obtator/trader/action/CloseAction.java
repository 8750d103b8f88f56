package obtator.trader.action;

import obtator.trader.common.tag.Tag;

/**
 * The close action of a message dialog (its button and Escape); subclasses close their dialog.
 */
public abstract class CloseAction extends ButtonAction {

  public CloseAction(Tag caption) {
    super(caption);
  }
}
