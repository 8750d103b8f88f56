/*
 * Collects static painting helpers for the launcher look: two- and three-band vertical gradients,
 * antialiased rounded outlines and fills, small triangle arrows, title bar and frame backgrounds
 * chosen by the RootPane.titleStyle UIManager key, text drawn with the desktop font hints, and
 * word-wrapped text. Every drawing helper casts its Graphics to Graphics2D. Helpers that turn
 * antialiasing on reset it to the default value afterwards, not to the caller's earlier value.
 * Shared colors are built once in the static initializer, while the hint cache and the warning
 * flag are mutable public static fields.
 */
package obtator.jtscomponents.plaf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.metal.MetalLookAndFeel;

import obtator.jutils.AppLog;
import obtator.jutils.ColorUtils;

/**
 * This class provides some utility methods for producing specific graphical display effects for the launcher 
 * interface, including gradients, title bars, hinted text and border rendering.
 */
@SuppressWarnings({"CollectionWithoutInitialCapacity", "MagicNumber", "JavaDoc"})
public final class TextRenderer {
    private TextRenderer() { }

    // These final colors are assigned in the static block at the end of the class, so they are set
    // before any method runs.
    public static final Color whiteAlpha155;
    public static final Color transparentWhite;
    public static final Color whiteAlpha224;
    public static final Color whiteAlpha16;

    // The bounds start at (0,0) and cover the component's size, so g must use the component's own
    // coordinate space.
    public static void fillComponentGradient(Graphics g, JComponent component, Color topColor, Color bottomColor) {
        final Rectangle bounds = new Rectangle(component.getSize());
        fillRectGradient(g, bounds, topColor, bottomColor);
    }

    public static void fillComponentGradient3(Graphics graphics, JComponent component, Color topColor, Color midColor, Color bottomColor) {
        final Rectangle bounds = new Rectangle(component.getSize());
        fillRectGradient3(graphics, bounds, topColor, midColor, bottomColor);
    }

    public static void fillRectGradient3(Graphics graphics, Rectangle bounds, Color topColor, Color midColor, Color bottomColor) {
        final Graphics2D g2 = (Graphics2D)graphics;
        // Splits the height at one third, truncating. A height of 30 gives offset 10: rows 0-9
        // blend from top to mid, and rows 10-29 blend from mid to bottom. With a height of 2,
        // offset is 0, so the first fill is empty and the second covers everything.
        final int offset = (int)(bounds.getHeight() / 3);
        g2.setPaint(new GradientPaint(bounds.x, bounds.y                                   , topColor    , bounds.x, bounds.y  +  offset                  , midColor));
        g2.fillRect(bounds.x, bounds.y                                                     , bounds.width, offset                     );
        g2.setPaint(new GradientPaint(bounds.x, bounds.y  +  offset                        , midColor    , bounds.x, bounds.y  +  bounds.height, bottomColor));
        g2.fillRect(bounds.x, bounds.y  +  offset                                          , bounds.width, bounds.height  -  offset    );
    }

    public static void fillRectGradient(Graphics graphics, Rectangle bounds, Color topColor, Color bottomColor) {
        final Graphics2D g2 = (Graphics2D)graphics;
        // Mirrors the gradient about the middle, with topColor at both edges and bottomColor at
        // the center. A height of 21 gives offset 10: rows 0-9 run from top to bottom color, and
        // rows 10-20 run back to top color.
        final int offset = (int)(bounds.height / 2);
        g2.setPaint(new GradientPaint(bounds.x, bounds.y          , topColor  , bounds.x, bounds.y  +  offset, bottomColor));
        g2.fillRect(bounds.x, bounds.y          , bounds.width, offset                     );
        g2.setPaint(new GradientPaint(bounds.x, bounds.y  +  offset, bottomColor, bounds.x, bounds.y  +  bounds.height, topColor));
        g2.fillRect(bounds.x, bounds.y  +  offset, bounds.width, bounds.height  -  offset    );
    }

    public static void drawRoundBorder(Graphics g, int x, int y, int width, int height, int arc) {
        // The default outline is 2 pixels thick.
        drawStrokedRoundBorder(g, x, y, width, height, arc, 2.0f);
    }

    public static void drawStrokedRoundBorder(Graphics g, int x, int y, int width, int height, int arc, float thickness) {
        final Graphics2D g2 = (Graphics2D)g;

        // Only the stroke is restored. The antialiasing hint ends at its default whatever it was
        // before.
        final Stroke oldStroke = g2.getStroke();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setStroke(new BasicStroke(thickness));
        // Width and height are reduced by one so the right and bottom edges of the path fall on
        // the last pixel inside the area.
        g2.drawRoundRect(x, y, width - 1, height - 1, arc, arc);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        g2.setStroke(oldStroke);
    }

    public static void drawUpArrow(Graphics2D g2, int size, int y) {
        final GeneralPath p = new GeneralPath();
        // Builds the triangle in a size-by-size box at the origin, with the apex at 0.35 of the
        // height and the base at 0.7. For size 20 the points are (10,7), (15,14) and (5,14), an
        // upward point.
        final float offset = size * 0.35f;
        p.moveTo(size * 0.50f, offset + 0.0f               );
        p.lineTo(size * 0.75f, offset + size * 0.35f);
        p.lineTo(size * 0.25f, offset + size * 0.35f);
        g2.fill(p);
    }

    public static void drawDownArrow(Graphics2D g2, int size, int y) {
        final GeneralPath p = new GeneralPath();
        // Measures upward from y, so the apex sits below the base. For size 20 and y 40 the points
        // are (10,33), (15,26) and (5,26), a downward point.
        final float offset = size * 0.35f;
        p.moveTo(size * 0.50f, y - (offset + 0.0f               ));
        p.lineTo(size * 0.75f, y - (offset + size * 0.35f));
        p.lineTo(size * 0.25f, y - (offset + size * 0.35f));
        g2.fill(p);
    }

    public static void drawDefaultRoundBorder(Graphics g, int x, int y, int width, int height) {
        // The outline is drawn with an arc of CORNER_RADIUS minus 2, so 10, while
        // fillDefaultRoundRect uses the full 12.
        drawInsetRoundBorder(g, x, y, width, height, CORNER_RADIUS);
    }

    public static void fillDefaultRoundRect(Graphics g, int x, int y, int width, int height) {
        fillRoundRect(g, x, y, width, height, CORNER_RADIUS);
    }

    public static void drawInsetRoundBorder(Graphics g, int x, int y, int width, int height, int arc) {
        final Graphics2D g2 = (Graphics2D)g;

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The size is reduced by one so the default one-pixel stroke stays within width by height.
        g2.drawRoundRect(x, y, width - 1, height - 1, arc - 2, arc - 2);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
    }

    public static void fillRoundRect(Graphics g, int x, int y, int width, int height, int arc) {
        final Graphics2D g2 = (Graphics2D)g;

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.fillRoundRect(x, y, width, height, arc, arc);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
    }

    public static void fillPlainRect(Graphics g, int x, int y, int width, int height) {
        final Graphics2D g2 = (Graphics2D)g;

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.fillRect(x, y, width, height);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
    }

    // For the "classic" style this sets a horizontal gradient before filling. For other styles the
    // fill uses whatever paint g2 already carries, so the caller must set it. The color argument
    // is used only for a selected classic bar. The "unix" style then darkens the bottom 30
    // percent.
    public static void paintTitleBar(Color color, boolean isSelected, Rectangle titleBarRect, Graphics2D g2) {
        // Report a missing title style only once
        final String titleStyle = UIManager.getString("RootPane.titleStyle");
        // Logs the missing-key warnings at most once, because the flag is cleared after the first
        // report.
        if (titleStyle == null  &&  warnedMissingStyle) {
            AppLog.logWarning("UIKeys.ROOT_PANE_TITLE_STYLE has not been set within the UIManager");
            AppLog.logWarning("Current LAF is: " + UIManager.getLookAndFeel());
            AppLog.logWarning("Current Theme is: " + MetalLookAndFeel.getCurrentTheme().getName());
            AppLog.logError("UIKeys.ROOT_PANE_TITLE_STYLE has not been set within the UIManager", null);
            warnedMissingStyle = false;
        }

        final boolean isClassic = TextRenderer.isClassicTitleStyle();
        final boolean isUnix = TextRenderer.isUnixTitleStyle();

        if (isClassic) {
            if (isSelected) {
                final Color highlight = UIManager.getColor("RootPane.titleBackgroundLight");
                // The gradient runs left to right across the full width, from the given color to
                // RootPane.titleBackgroundLight.
                g2.setPaint(new GradientPaint(titleBarRect.x, titleBarRect.y, color, titleBarRect.x  +  titleBarRect.width, titleBarRect.y, highlight)); 
            } else {
                final Color lowlight = UIManager.getColor("RootPane.unselectedTitleBackground");
                // Unselected bars blend RootPane.unselectedTitleBackground into a brighter copy of
                // itself.
                g2.setPaint(new GradientPaint(titleBarRect.x, titleBarRect.y, lowlight, titleBarRect.x  +  titleBarRect.width, titleBarRect.y, lowlight.brighter())); 
            }
        }

        g2.fillRect(titleBarRect.x, titleBarRect.y, titleBarRect.width, titleBarRect.height);

        if (isUnix) {
            // The shade fades from black at alpha 100 on the bottom edge to fully transparent at
            // 70 percent of the height. For a height of 20 the band covers rows y+14 to y+19. The
            // x coordinates are 0 because the paint varies only vertically.
            final GradientPaint paint = new GradientPaint(0f, titleBarRect.y  +  titleBarRect.height, ColorUtils.withAlpha(Color.BLACK, 100), 
                                                          0f, titleBarRect.y  +  titleBarRect.height * 0.7f, transparentBlack);
            g2.setPaint(paint);
            g2.fillRect(titleBarRect.x, (int)(titleBarRect.y  +  titleBarRect.height * 0.7), titleBarRect.width, (int)(titleBarRect.height * 0.3));
        }
    }

    public static final Color translucentBlack;
    public static final Color translucentWhite;

    public static final Color transparentBlack;

    // Public and mutable. True means the missing-style warning has not been logged yet.
    public static boolean warnedMissingStyle = true;

    // Each style check reads the key again on every call, so a change shows on the next paint. A
    // null value matches no style.
    public static boolean isAppleTitleStyle() {
        return "apple".equals(UIManager.getString("RootPane.titleStyle"));
    }

    public static boolean isUnixTitleStyle() {
        return "unix".equals(UIManager.getString("RootPane.titleStyle"));
    }

    public static boolean isClassicTitleStyle() {
        return "classic".equals(UIManager.getString("RootPane.titleStyle"));
    }

    public static void paintFrame(Graphics2D g2, int x, int y, int width, int height, boolean isSelected) {
        // The coordinates are wrapped in a Rectangle and painted as a top frame.
        final Rectangle rect = new Rectangle(x, y, width, height);
        paintTopFrame(rect, g2, isSelected);
    }

    // Top frames get rounded corners of CORNER_RADIUS, bottom frames square ones, and both use the
    // same gradient.
    public static void paintTopFrame(Rectangle rect, Graphics2D g2, boolean isSelected) {
        applyFrameGradient(rect, g2, isSelected);
        fillDefaultRoundRect(g2, rect.x, rect.y, rect.width, rect.height);
    }

    public static void paintBottomFrame(Rectangle rect, Graphics2D g2, boolean isSelected) {
        applyFrameGradient(rect, g2, isSelected);
        fillPlainRect(g2, rect.x, rect.y, rect.width, rect.height);
    }

    // Selected frames run from translucent black at the top to translucent white at the bottom,
    // and unselected frames run the other way. Both colors have alpha 55, so the paint only shades
    // what is already there.
    private static void applyFrameGradient(Rectangle rect, Graphics2D g2, boolean isSelected) {
        final GradientPaint paint = new GradientPaint(0f, rect.y, isSelected ? translucentBlack : translucentWhite, 
                                                      0f, rect.y  +  rect.height, isSelected ? translucentWhite : translucentBlack);
        g2.setPaint(paint);
    }

    // Caches the awt.font.desktophints desktop property. The pending flag means the toolkit is
    // asked only once, and a null answer is cached too.
    public static Map desktopFontHints = null;
    public static boolean fontHintsPending = true;

    public static Map getDesktopFontHints() {
        if (fontHintsPending) {
            desktopFontHints = (Map)Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
            fontHintsPending = false;
        }
        return desktopFontHints;
    }

    public static void applyDesktopHints(Graphics g) {
        // The second call returns the cached map without asking the toolkit again.
        if (getDesktopFontHints() != null) {
            ((Graphics2D)g).addRenderingHints(getDesktopFontHints());
        }
    }

    public static void drawHintedString(Graphics g, String str, int x, int y) {
        // The hints are added to g itself, so they stay on that Graphics after the text is drawn.
        applyDesktopHints(g);
        g.drawString(str, x, y);
    }

    public static void drawHintedMnemonicString(Graphics g, String str, int mnemonic, int x, int y) {
        applyDesktopHints(g);
        // mnemonic is a character code, and BasicGraphicsUtils underlines the first matching
        // character.
        BasicGraphicsUtils.drawString(g, str, mnemonic, x, y);
    }

    public static void drawHintedUnderlineString(Graphics g, String str, int underlineOffset, int x, int y) {
        applyDesktopHints(g);
        // underlineOffset is a character index, and BasicGraphicsUtils draws no underline when it
        // is outside the string, such as -1.
        BasicGraphicsUtils.drawStringUnderlineCharAt(g, str, underlineOffset, x, y);
    }

    public static void drawWrappedString(Graphics2D g2, String str, int maxWidth, int x, int y) {
        final FontMetrics fm = g2.getFontMetrics();
        // Text wider than maxWidth is wrapped only at word starts, and a single word wider than
        // maxWidth is never split. Lines are drawn fm.getHeight() apart, with y as the baseline of
        // the first line. No desktop hints are applied in either branch.
        if (fm.stringWidth(str) > maxWidth) {
            final char[] chars = str.toCharArray();

            final List<Integer> breaks = new ArrayList<Integer>();
            final List<Integer> sizes = new ArrayList<Integer>();
            int startOffset = 0;
            int offset = 0;
            boolean recognize = false;
            // Start of the word currently being measured
            int spaceOffset = -1;

            // For each non-space character, measures the text from the current line start through
            // that character. Example with 8 monospace characters fitting and "hello world": at
            // 'r' (index 8) nine characters are too wide and the word started at 6, so line one is
            // "hello " (0,6) and "world" begins at 6.
            while (offset < chars.length) {
                final boolean isSpace = Character.isWhitespace(chars[offset]);
                if (isSpace) {
                    recognize = false;
                } else {
                    if (!recognize) {
                        recognize = true;
                        spaceOffset = offset;
                    }

                    final int chunkWidth = fm.charsWidth(chars, startOffset, offset  +  1 - startOffset);
                    // The word-start test stops an empty line from being emitted when the first
                    // word on a line is already too wide. Spaces before a break stay at the end of
                    // the earlier line.
                    if (chunkWidth > maxWidth  &&  spaceOffset > startOffset) {
                        breaks.add(startOffset);
                        sizes.add(spaceOffset - startOffset);
                        startOffset = spaceOffset;
                    }
                }

                offset++;
            }            
            // The text after the last break always forms the final line.
            breaks.add(startOffset);
            sizes.add(chars.length - startOffset);

            for (int i = 0; i < breaks.size(); i++) {
                g2.drawChars(chars, breaks.get(i), sizes.get(i), x, y  +  i * fm.getHeight());
            }
        } else {
            g2.drawString(str, x, y);
        }
    }

    // Returns true only for "classic", and only while RootPane.titleStyle is also "classic". Any
    // other name, including null, gives false.
    public static boolean isStyleEnabled(String styleName) {
        boolean result;

        if ("classic".equals(styleName)) {
            if (isClassicTitleStyle()) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    // Arc size used by the default round helpers.
    public static final int CORNER_RADIUS = 12;
    static {
        // The fourth argument is alpha on a 0-255 scale, where 0 is fully transparent and 255 is
        // opaque.
        whiteAlpha155 = new Color(255, 255, 255, 155);
        transparentWhite = new Color(255, 255, 255, 0);
        transparentBlack = new Color(0, 0, 0, 0);

        whiteAlpha224 = new Color(255, 255, 255, 224);
        whiteAlpha16 = new Color(255, 255, 255, 16);

        translucentBlack = new Color(0, 0, 0, 55);
        translucentWhite = new Color(255, 255, 255, 55);
    }
}
