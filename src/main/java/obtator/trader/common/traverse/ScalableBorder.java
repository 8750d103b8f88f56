package obtator.trader.common.traverse;

/**
 * A border whose font (e.g. a title) follows the font size.
 */
public interface ScalableBorder {

  void applyFontSize(int size);
}
