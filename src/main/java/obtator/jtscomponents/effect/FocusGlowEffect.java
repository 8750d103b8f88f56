/*
 * Paints a focus halo around a target component as a layered effect whose bounds extend
 * GLOW_MARGIN pixels past the target on every side. paintGlow draws the target's shape through a
 * paint strategy into an offscreen image. Unless blur is disabled, it then runs the blur filter,
 * recolors every painted pixel to the focus color through a lookup table, runs the tint filter and
 * cuts the original shape away so only the surrounding halo remains. The result is cached in
 * glowImage until a component event or a cache clear or refresh resets it. Client properties can
 * switch the glow or blur off per component, and a FloatingFocus.color property overrides the
 * color.
 */
package obtator.jtscomponents.effect;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.awt.image.LookupOp;
import java.awt.image.ShortLookupTable;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import obtator.jtscomponents.plaf.PlafTheme;
import obtator.jutils.StringUtils;

/**
 * Paints a glow around the component that has the focus.
 */
public class FocusGlowEffect extends ComponentEffectBase {
  public static final String DISABLE_FOCUS_GLOW_KEY = "DISABLE_FOCUS_GLOW";
  public static final String DISABLE_BLUR_KEY = "DISABLE_BLUR";

  public static final int LAYER_PRIORITY = 100;

  private static final PaintStrategy DEFAULT_PAINTER = EffectPresets.DEFAULT_PAINT_STRATEGY;

  // How far the glow extends out from the component you're painting
  private static final int GLOW_MARGIN = 25;
  /**
   * One table entry per 8-bit sample value, 0 through 255, so every band value in the glow image
   * has a mapping.
   */
  private static final int LUT_SIZE = 256;

  private final GlowFilter blurFilter;
  private final GlowFilter tintFilter;

  /**
   * Default red, green, blue and alpha band tables built from the constructor's color, used when
   * the target sets no FloatingFocus.color.
   */
  private final short[][] lookupTables = new short[4][];

  /**
   * Tables for FloatingFocus.color overrides, built on first use and kept for the effect's
   * lifetime; Color keys compare by RGBA value.
   */
  private final Map<Color, short[][]> tintCache = new HashMap<>();
  /**
   * Last rendered glow in effect coordinates; null means the next paint must rebuild it.
   */
  private BufferedImage glowImage = null;

  /**
   * Builds the default color tables first, then the two filters from their radius, amount and
   * alpha settings.
   */
  public FocusGlowEffect(
      Color colorB,
      int blurRadius,
      int blurAmount,
      int blurAlpha,
      int tintRadius,
      int tintAmount,
      int tintAlpha) {
    super(LAYER_PRIORITY);

    fillLookupTables(colorB, lookupTables);

    blurFilter = new GlowFilter(blurRadius, blurAmount, blurAlpha);
    tintFilter = new GlowFilter(tintRadius, tintAmount, tintAlpha);

    setVisualOffset(0, 0, 0, 0);

    setEnabled(false);
    if (StringUtils.getFlags() == null) {
      EffectFlags.setFlags(new StringUtils[2]);
    }
  }

  /**
   * Takes the glow color from the theme's focus color and passes the other settings through
   * unchanged.
   */
  public FocusGlowEffect(
      PlafTheme uitheme, int blurRadius, int blurAmount, int blurAlpha,
      int tintRadius, int tintAmount, int tintAlpha) {
    this(uitheme.getColors().getFocusColor(), blurRadius, blurAmount, blurAlpha,
        tintRadius, tintAmount, tintAlpha);
  }

  /**
   * Replaces all four rows with fresh tables, so callers may pass rows of any length, as paintGlow
   * does with zero-length rows.
   */
  private void fillLookupTables(Color color, short[][] lookupTables) {
    lookupTables[0] = new short[LUT_SIZE];
    lookupTables[1] = new short[LUT_SIZE];
    lookupTables[2] = new short[LUT_SIZE];
    lookupTables[3] = new short[LUT_SIZE];

    for (int i = 0; i < LUT_SIZE; i++) {
      lookupTables[0][i] = (short) color.getRed();
      lookupTables[1][i] = (short) color.getGreen();
      lookupTables[2][i] = (short) color.getBlue();
      // Alpha becomes a mask: 0 stays transparent, and any other alpha, such as 1 or 200, becomes
      // 255, so faint blurred edges turn fully opaque in the glow color before the tint filter
      // runs.
      lookupTables[3][i] = (short)
          (i == 0 ? 0 : 255);
    }
  }

  @Override
  public void clearGlowCache() {
    glowImage = null;
    super.clearGlowCache();
  }

  @Override
  public void refreshGlowCache() {
    glowImage = null;
    super.refreshGlowCache();
  }

  /**
   * Shifts the origin so the base class paints at the target's position inside the enlarged
   * bounds, then restores it so the caller's Graphics is left untranslated.
   */
  @Override
  protected void paintShifted(Graphics g) {
    g.translate(GLOW_MARGIN, GLOW_MARGIN);
    super.paintShifted(g);
    g.translate(-GLOW_MARGIN, -GLOW_MARGIN);
  }

  /**
   * Returns without painting when a client property turns the glow off, when the target is
   * disabled or not focusable, or when it is a button that does not paint focus.
   */
  @Override
  protected void paintGlow(Graphics2D g) {
    if (!isFocusGlowEnabled(getTarget())) {
      return;
    }

    if (!getTarget().isEnabled()) {
      return;
    }

    if (!getTarget().isFocusable()) {
      return;
    }

    if (getTarget() instanceof AbstractButton) {
      AbstractButton button = (AbstractButton) getTarget();
      if (!button.isFocusPainted()) {
        return;
      }
    }

    // Reuse the cached image for opaque components
    if (glowImage != null) {
      // Targets that are not opaque are rendered again on every paint, even when a cached image
      // exists.
      if (getTarget().isOpaque()) {
        g.drawImage(glowImage, 0, 0, getWidth(), getHeight(),
            0, 0, getWidth(), getHeight(), null);
        return;
      }
    }

    // Create the color mapping table
    short[][] table = lookupTables;
    if (getTarget() instanceof JComponent) {
      Color focusColor = (Color) ((JComponent)
          getTarget()).getClientProperty("FloatingFocus.color");
      if (focusColor != null) {
        // Builds and caches the tables for a color only on first sight of that color.
        table = tintCache.get(focusColor);
        if (table == null) {
          table = new short[4][0];
          fillLookupTables(focusColor, table);
          tintCache.put(focusColor, table);
        }

        // The image covers the whole effect, which is the target size plus twice the margin, and
        // starts fully transparent.
        glowImage = getGraphicsConfiguration()
            .createCompatibleImage(getWidth(),
                getHeight(), Transparency.TRANSLUCENT);
      } else {
        glowImage = getGraphicsConfiguration()
            .createCompatibleImage(getWidth(),
                getHeight(), Transparency.TRANSLUCENT);
      }
    } else {
      glowImage = getGraphicsConfiguration()
          .createCompatibleImage(getWidth(),
              getHeight(), Transparency.TRANSLUCENT);
    }

    // Paint the component's shape into the glow image.
    Graphics2D tempg = glowImage.createGraphics();
    // Gives the strategy the target's font, falling back to the effect's own font when there is no
    // target.
    tempg.setFont(getTarget() != null ? getTarget().getFont() : getFont());
    tempg.clipRect(0, 0, glowImage.getWidth(),
        glowImage.getHeight());
    // Places the shape GLOW_MARGIN pixels in from each edge, for example at (25,25) for a 100x30
    // target in a 150x80 image, leaving room for the halo.
    tempg.translate(GLOW_MARGIN, GLOW_MARGIN);
    if (getPainter() != null) {
      getPainter().paint(tempg, getTarget());
    } else {
      DEFAULT_PAINTER.paint(tempg, getTarget());
    }

    tempg.dispose();

    // Blur, tint and blur again, then cut the shape itself out of the glow.
    if (!isBlurDisabled(getTarget())) {
      BufferedImage targetImage = getGraphicsConfiguration()
          .createCompatibleImage(
              getWidth(), getHeight(),
              Transparency.TRANSLUCENT);

      blurFilter.filter(glowImage, targetImage);
      // Sets every pixel to the table color and applies the alpha mask; filtering in place works
      // because a lookup maps each sample on its own.
      new LookupOp(new ShortLookupTable(0, table), null)
          .filter(targetImage, targetImage);
      tintFilter.filter(targetImage, targetImage);

      tempg = targetImage.createGraphics();
      // DstOut clears the glow wherever the original shape was opaque, so the halo shows around
      // the target but not over it.
      tempg.setComposite(AlphaComposite.DstOut);
      tempg.drawImage(glowImage, 0, 0, getWidth(), getHeight(),
          0, 0, getWidth(), getHeight(), null);
      tempg.dispose();

      // When blur is disabled this step is skipped, and the plain painted shape is drawn and
      // cached instead.
      glowImage = targetImage;
    }

    g.drawImage(glowImage, 0, 0, getWidth(), getHeight(),
        0, 0, getWidth(), getHeight(), null);
  }

  /**
   * A missing DISABLE_BLUR property, or a target that is not a JComponent, leaves blur on.
   */
  private boolean isBlurDisabled(Component component) {
    if (component instanceof JComponent) {
      JComponent c = (JComponent) component;
      Boolean disabled = (Boolean) c.getClientProperty(
          DISABLE_BLUR_KEY);
      if (disabled == null) {
        return false;
      }
      return disabled;
    }

    return false;
  }

  /**
   * The glow stays on unless a JComponent sets DISABLE_FOCUS_GLOW to TRUE.
   */
  private boolean isFocusGlowEnabled(Component component) {
    if (component instanceof JComponent) {
      JComponent c = (JComponent) component;
      Boolean disabled = (Boolean) c.getClientProperty(
          DISABLE_FOCUS_GLOW_KEY);
      if (disabled == null)
        return true;
      return !disabled;
    }

    return true;
  }

  /**
   * Grows the effect by the margin on each side, so a 100x30 target gives 150x80 bounds.
   */
  @Override
  public void setSize(int width, int height) {
    super.setSize(width + GLOW_MARGIN * 2, height + GLOW_MARGIN * 2);
  }

  /**
   * Moves the effect up and left by the margin, so a target at (10,10) puts the effect at
   * (-15,-15), centered on the target.
   */
  @Override
  public void setLocation(int x, int y) {
    super.setLocation(x - GLOW_MARGIN, y - GLOW_MARGIN);
  }

  /**
   * Any component event drops the cached glow so the next paint rebuilds it.
   */
  @Override
  public void onComponentEvent(ComponentEvent e) {
    glowImage = null;
    super.onComponentEvent(e);
  }
}
