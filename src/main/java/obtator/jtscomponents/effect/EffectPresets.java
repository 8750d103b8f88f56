package obtator.jtscomponents.effect;

/**
 * Shared effect settings.
 */
public final class EffectPresets {

  /**
   * Paints the component itself, so the glow follows its visible (non-transparent) shape.
   */
  public static final PaintStrategy DEFAULT_PAINT_STRATEGY = (g, c) -> c.paint(g);

  private EffectPresets() {
  }
}
