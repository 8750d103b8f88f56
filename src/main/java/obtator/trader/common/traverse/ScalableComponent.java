package obtator.trader.common.traverse;

/**
 * A component that applies a font size itself.
 */
public interface ScalableComponent {

  void applyFontSize(int size);
}
