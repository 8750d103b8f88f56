package trader.common;

/**
 * An image resource kept in the UI defaults; {@code getImage()} gives the loaded image.
 */
public interface IconResource extends Icon2 {
}
