/*
 * Helpers for modern buttons, driven by per-component client properties: size, style, extra
 * height, colours and a no-border flag. getButtonSize and getButtonStyle fall back to DEFAULT and
 * store it on the component. updateBorder picks a border from the style flags and font-scaled
 * insets, paintButtonBackground fills or outlines the background by size and style, and
 * fitPreferredSize enlarges the preferred size to hold the text and icon.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jtscomponents.plaf.TextRenderer;

public class RoundedRectPainter {

    private static final Logger LOG = LogManager.getLogger(RoundedRectPainter.class);

    /**
     * Values stored under these keys must match the casts below: ButtonSize, ButtonStyle, Integer
     * for extra height, and Color for the colours. A value of another type throws
     * ClassCastException.
     */
    public static final String SIZE_KEY = "ButtonSize";
    public static final String STYLE_KEY = "ButtonStyle";
    public static final String EXTRA_HEIGHT_KEY = "extraHeight";
    public static final String HOVER_COLOR_KEY = "hoverOverColor";
    public static final String BORDER_COLOR_KEY = "borderColor";
    public static final String NO_BORDER_KEY = "noborder";

    /**
     * Writes the default back onto the component so that later calls and other helpers see the
     * same size.
     */
    public static ModernUIUtils.ButtonSize getButtonSize(JComponent c) {
        Object size = c.getClientProperty(SIZE_KEY);
        if (size == null) {
            size = ModernUIUtils.ButtonSize.DEFAULT;
            c.putClientProperty(SIZE_KEY, size);
        }
        return (ModernUIUtils.ButtonSize) size;
    }

    public static ModernUIUtils.ButtonStyle getButtonStyle(JComponent c) {
        Object style = c.getClientProperty(STYLE_KEY);
        if (style == null) {
            style = ModernUIUtils.ButtonStyle.DEFAULT;
            c.putClientProperty(STYLE_KEY, style);
        }
        return (ModernUIUtils.ButtonStyle) style;
    }

    /**
     * A missing font, or any non-null value under NO_BORDER_KEY (even Boolean.FALSE), removes the
     * border. Otherwise the style flags are tested in order and the first true one picks the
     * border.
     */
    public static void updateBorder(JComponent c) {
        Font font = c.getFont();
        if (font == null) {
            LOG.error("ModernUIUtils: can't set border");
            c.setBorder(null);
            return;
        }
        if (c.getClientProperty(RoundedRectPainter.NO_BORDER_KEY) != null) {
            c.setBorder(null);
            return;
        }

        final ModernUIUtils.ButtonSize buttonSize = getButtonSize(c);
        final ModernUIUtils.ButtonStyle buttonStyle = getButtonStyle(c);

        int es = 0;
        Object esobj = c.getClientProperty(EXTRA_HEIGHT_KEY);
        if (esobj != null) {
            es = (Integer) c.getClientProperty(EXTRA_HEIGHT_KEY);
        }
        int extraHeight = es;

        // Insets scale with the font. The extra height is added to the top and bottom only.
        final int topBorder = FontWidthCalculator.scaledWidth(font, buttonSize.topInset()) + extraHeight;
        final int bottomBorder = FontWidthCalculator.scaledWidth(font, buttonSize.bottomInset()) + extraHeight;
        final int leftRightBorder = FontWidthCalculator.scaledWidth(font, buttonSize.rightLeftInset());
        final Border border = BorderFactory.createEmptyBorder(
                topBorder,
                leftRightBorder,
                bottomBorder,
                leftRightBorder);

        if (buttonStyle.highlightUpperBorder()) {
            // The rounded outline goes outside the padding, so it sits at the component's edge.
            c.setBorder(BorderFactory.createCompoundBorder(
                    new RoundedButtonBorder(buttonSize),
                    border
            ));
        } else if (buttonStyle.emptyBorderPadding()) {
            c.setBorder(border);
        } else if (buttonStyle.smallButtonWithBorder()) {
            // These insets are fixed pixels that do not scale with the font. Among the fixed-pixel
            // cases, only the toggle style adds extraHeight.
            c.setBorder(BorderFactory.createEmptyBorder(4, 15, 4, 15));
        } else if (buttonStyle.iconOnly()) {
            c.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        } else if (buttonStyle.toggleButton()) {
            c.setBorder(BorderFactory.createEmptyBorder(4 + extraHeight, 15, 4 + extraHeight, 15));
        } else if (buttonStyle.textOnly()) {
            c.setBorder(border);
        } else {
            // A style with none of the flags set gets no border.
            c.setBorder(null);
        }
    }

    /**
     * Needs a non-null component font. The product is truncated toward zero.
     */
    public static int scaledFontSize(Component c, ModernUIUtils.ButtonSize buttonSize) {
        return (int) (c.getFont().getSize() * buttonSize.roundSizeFactor());
    }

    public static void paintButtonBackground(Graphics g, int x, int y, int width, int height,
                                             JComponent c, ModernUIUtils.ButtonSize buttonSize) {
        ModernUIUtils.ButtonStyle buttonStyle = getButtonStyle(c);
        if (buttonSize.isRoundedSide()) {
            int arc = scaledFontSize(c, buttonSize);
            // The small bordered style picks a colour, falling back to a UIManager-based colour
            // when the client property is missing, and fills the whole shape with it. Selected or
            // rolled-over buttons use the hover colour; others use the border colour at 40%
            // opacity.
            if (buttonStyle.smallButtonWithBorder()) {
                ButtonModel model = ((AbstractButton) c).getModel();
                if (model.isSelected() || model.isRollover()) {
                    Object hoverColor = c.getClientProperty(HOVER_COLOR_KEY);
                    if (hoverColor == null)
                        hoverColor = ModernColorAdjustment
                                .adjustColor(
                                        UIManager.getColor("ModernsecondaryButton.background"),
                                        ModernColorAdjustment.LIGHTEN_10);
                    Color rollover = (Color) hoverColor;
                    g.setColor(rollover);
                    TextRenderer.fillRoundRect(g, x, y, width, height, arc);
                } else {
                    Object borderColor = c.getClientProperty(BORDER_COLOR_KEY);
                    if (borderColor == null)
                        borderColor = ModernColorAdjustment
                                .adjustColor(
                                        UIManager.getColor("ModernLoginLanguageButton.border"),
                                        ModernColorAdjustment.OPACITY_40);
                    Color border = (Color) borderColor;
                    g.setColor(border);
                    TextRenderer.fillRoundRect(g, x, y, width, height, arc);
                }
            } else {
                // Other rounded styles fill with whatever colour the caller has already set on g.
                TextRenderer.fillRoundRect(g, x, y, width, height, arc);
            }
        } else if (buttonStyle.toggleButton()) {
            // Assumes the component is an AbstractButton. Without a "selectedBGColor" property, it
            // logs and paints nothing.
            ButtonModel model = ((AbstractButton) c).getModel();
            Color color = (Color) c.getClientProperty("selectedBGColor");
            if (color == null) {
                LOG.error("You need to set selected background color");
                return;
            }
            // text-only toggles only take the selected colour, nothing is painted
            if (c.getClientProperty("textOnly") == Boolean.TRUE) {
                if (model.isSelected()) {
                    g.setColor(color);
                }
                return;
            }
            // Selected buttons get the selected colour lightened and rolled-over buttons get the
            // hover property. When neither applies, or the hover property is null, no fill is
            // drawn.
            Color hoverColor = null;
            if (model.isSelected()) {
                hoverColor = ModernColorAdjustment.adjustColor(
                        color,
                        ModernColorAdjustment.LIGHTEN_10
                );
            } else if (model.isRollover()) {
                hoverColor = (Color) c.getClientProperty(HOVER_COLOR_KEY);
            }
            if (hoverColor != null) {
                g.setColor(hoverColor);
                TextRenderer.fillPlainRect(g, x, y, width, height);
            }
            // Outlines the button inside its bounds in the selected colour, whether or not it is
            // selected.
            g.setColor(color);
            g.drawRect(x, y, width - 1, height - 1);
            int topAndBottomOffset = AbstractModernRoundedButtonUI.getButtonArc((Component) c);
            if (topAndBottomOffset == 0)
                return;
            // The loop runs with yStart from 6 down to 0, and each copy reads the row or column
            // written by the step before. For code 4, column width-7 is therefore smeared over the
            // last columns up to width-1, code 2 spreads column 7 over columns 0 to 6, and codes 3
            // and 1 do the same for rows at the bottom and top. Other non-zero codes copy nothing.
            int copyAreaWidth = 12;
            // shift the pixel rows or columns next to the given side outwards
            for (int yStart = (copyAreaWidth + 1) / 2; yStart >= 0; yStart--) {
                if (topAndBottomOffset == 4)
                    g.copyArea(width - yStart - 1, y, 1, height, 1, 0);
                if (topAndBottomOffset == 2)
                    g.copyArea(yStart + 1, y, 1, height, -1, 0);
                if (topAndBottomOffset == 3)
                    g.copyArea(x, height - yStart - 1, width, 1, 0, 1);
                if (topAndBottomOffset == 1)
                    g.copyArea(x, yStart + 1, width, 1, 0, -1);
            }
        } else {
            // Non-rounded, non-toggle buttons get a plain fill in the caller's colour.
            TextRenderer.fillPlainRect(g, x, y, width, height);
        }
    }

    /**
     * Keeps the current preferred height.
     */
    public static void fitPreferredSize(AbstractButton button) {
        fitPreferredSize(button, false);
    }

    /**
     * The width is text width + 2 × scaled side inset + icon width + icon-text gap. For example,
     * text 60, inset 10, icon 16 and gap 4 give 100. Without fitHeight, the preferred size only
     * ever grows in width. With fitHeight, the height is set to the font height plus the scaled
     * top and bottom insets, even when that is smaller than before. Once set, the preferred size
     * no longer follows text changes.
     */
    public static void fitPreferredSize(AbstractButton button, boolean fitHeight) {
        JComponent c = button;
        Font font = button.getFont();
        ModernUIUtils.ButtonSize buttonSize = getButtonSize(c);

        Dimension size = button.getPreferredSize();
        int leftRightBorder = FontWidthCalculator.scaledWidth(font, buttonSize.rightLeftInset());

        int textWidth = button.getFontMetrics(font).stringWidth(button.getText());
        int width = textWidth + 2 * leftRightBorder;
        int height;
        height = fitHeight ?
                button.getFontMetrics(font).getHeight()
                        + FontWidthCalculator.scaledWidth(font, buttonSize.topInset())
                        + FontWidthCalculator.scaledWidth(font, buttonSize.bottomInset())
                : size.height;

        Icon icon = button.getIcon();
        width += icon == null ? 0 : icon.getIconWidth() + button.getIconTextGap();
        if (size.width < width || fitHeight) {
            button.setPreferredSize(new Dimension(width, height));
        }
    }
}
