/*
 * Paints Metal-based buttons with rounded backgrounds. Colours are looked up first in the button's
 * client properties and then in UIManager defaults under the same key. installUI wires an optional
 * blur focus effect, runs the subclass configureComponent hook, makes the button non-opaque, swaps
 * the stock default background for the secondary one, and records whether the dark theme is
 * active. update chooses a background for the state (disabled, selected, filled, rollover,
 * pressed), fills it through RoundedRectPainter, then calls paint, which leads to paintText and
 * its state-dependent text colour. The ButtonStyle client property is dereferenced without a null
 * check in update, paintText and paintButtonPressed, so each button using this UI needs one.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalButtonUI;

import mivalia.DontObfuscate;

import obtator.jtscomponents.effect.BlurEffects;
import obtator.jtscomponents.plaf.IntrinsicSizeProvider;
import obtator.jtscomponents.plaf.PlafSupport;
import obtator.jtscomponents.plaf.TextRenderer;
import obtator.jutils.ColorUtils;

public abstract class AbstractModernRoundedButtonUI extends MetalButtonUI implements DontObfuscate {

    /**
     * Set in installUI from the current theme name and read by paintText to dim disabled text. A
     * theme change is only noticed after the UI is installed again.
     */
    private boolean m_darkTheme;

    /**
     * Subtracted from the width and height of every background fill and outline. For example, a
     * 100x30 button is painted as a 99x29 shape at the origin, so a one-pixel edge stays inside
     * the component.
     */
    protected int getBorderWidth() {
        return 1;
    }

    public abstract void configureComponent(JComponent c);

    public abstract void unconfigureComponent(JComponent c);

    @Override
    public void installUI(JComponent c) {
        String[] flags = AbstractOnOffCheckBox.Schema.getFlags();
        super.installUI(c);
        String[] guard = flags;
        AbstractModernRoundedButtonUI abstractModernRoundedButtonUI = this;
        JComponent jComponent = c;
        if (guard == null) {
            // Blur focus handling is added only when the button lacks the SUPPRESS_FOCUS_EFFECT
            // client property. The listener, the DISABLE_BLUR marker and the BlurListener
            // registration go in together.
            if (abstractModernRoundedButtonUI.isFocusEffectEnabled(jComponent)) {
                c.addFocusListener(BlurEffects.focusListener());
                c.putClientProperty("DISABLE_BLUR", true);
                BlurEffects.register(c, new BlurListener(this, c));
            }
            abstractModernRoundedButtonUI = this;
            jComponent = c;
        }
        // The subclass hook runs before the opacity and background changes below, so a background
        // it sets is still subject to the default-to-secondary swap.
        abstractModernRoundedButtonUI.configureComponent(jComponent);

        // The button becomes non-opaque so that the area outside the rounded shape shows the
        // parent instead of a filled rectangle.
        c.setOpaque(false);
        Color buttonDefaultBg = getThemeColor(c, "ModernButtonDefault.background");
        JComponent jComponent2 = c;
        if (guard == null) {
            // Only a button whose background still equals the default-button colour is switched to
            // the secondary colour; custom backgrounds are kept.
            if (jComponent2.getBackground().equals(buttonDefaultBg)) {
                c.setBackground(getThemeColor(c, "ModernsecondaryButton.background"));
            }
            jComponent2 = c;
        }
        // The border is updated after the background swap, so it sees the final background.
        RoundedRectPainter.updateBorder(jComponent2);

        // Compares against "dark" with the literal first, so a null theme name simply counts as
        // not dark.
        m_darkTheme = "dark".equals(PlafSupport.getThemeName());
    }

    /**
     * Checks whether or not blured focus effect is enabled for this button.
     * <p>
     * <i>Sub-classes may override to implement custom behavior.</i>
     *
     * @param button the button to check.
     * @return {@code true} if focus effect is enabled; otherwise {@code false}.
     */
    protected boolean isFocusEffectEnabled(final JComponent button) {
        return button.getClientProperty("SUPPRESS_FOCUS_EFFECT") == null;
    }

    @Override
    public void uninstallUI(JComponent c) {
        super.uninstallUI(c);
        // Opacity and the standard Button.border are restored before the subclass hook undoes its
        // own configuration.
        c.setOpaque(true);
        c.setBorder(UIManager.getBorder("Button.border"));
        unconfigureComponent(c);
    }

    @Override
    public void update(Graphics g, JComponent c) {
        String[] flags = AbstractOnOffCheckBox.Schema.getFlags();
        AbstractButton button = (AbstractButton) c;
        ButtonModel model = button.getModel();
        Graphics2D g2 = (Graphics2D) g;

        Color buttonBg = c.getBackground();

        ModernUIUtils.ButtonSize size = (ModernUIUtils.ButtonSize) c.getClientProperty("ButtonSize");
        ModernUIUtils.ButtonStyle style = (ModernUIUtils.ButtonStyle) c.getClientProperty("ButtonStyle");

        int borderWidth = getBorderWidth();

        String[] guard = flags;
        // isEnabled is reused below as a scratch flag that holds, in turn, selected,
        // content-filled, rollover, pressed and style results. Its meaning at any point depends on
        // which branch set it last.
        boolean isEnabled = c.isEnabled();
        if (guard != null || isEnabled) {
            ButtonModel buttonModel = model;
            if (guard == null) {
                // A selected button takes the ModernselectedButton.background client property as
                // its base colour, or keeps its own background if that property is absent.
                isEnabled = buttonModel.isSelected();
            }
            if (isEnabled) {
                Color selectedColor = (Color) c.getClientProperty("ModernselectedButton.background");
                Color color = selectedColor;
                if (guard == null) {
                    color = selectedColor == null ? buttonBg : selectedColor;
                }
                buttonBg = color;
            }

            Color overrideBackground = (Color) c.getClientProperty("ModernButton.rolloverExtra.background");
            isEnabled = button.isContentAreaFilled();
            if (guard == null) {
                if (isEnabled) {
                    isEnabled = style.renderDefaultBackground();
                    if (guard == null) {
                        if (isEnabled) {
                            Color color2 = overrideBackground;
                            if (guard == null) {
                                // With no rollover override, the gradient top is the base colour
                                // lightened by 20%. With an override, both ends are the base
                                // colour, so the fill is flat.
                                color2 = overrideBackground == null ? ModernColorAdjustment.adjustColor(buttonBg, ModernColorAdjustment.LIGHTEN_20) : buttonBg;
                            }
                            paintGradientBackground(c, g2, buttonBg, color2);

                            // fill rectangle
                            RoundedRectPainter.paintButtonBackground(g2, 0, 0, c.getWidth() - borderWidth, c.getHeight() - borderWidth, c, size);
                        }
                        // The rollover check happens whether or not the default background was
                        // painted.
                        isEnabled = model.isRollover();
                    }
                } else {
                    isEnabled = model.isRollover();
                }
            }
            if (guard == null) {
                if (isEnabled) {
                    isEnabled = style.hoverOverOrPressedHighlight();
                    if (guard == null) {
                        if (isEnabled) {
                            Color base = overrideBackground;
                            if (guard == null) {
                                base = base == null ? buttonBg : overrideBackground;
                            }

                            // The hover fill starts from the override colour, or the base colour,
                            // lightened by 10%, with a further 20% lightening at the top edge.
                            Color lighterBackground = ModernColorAdjustment.adjustColor(base, ModernColorAdjustment.LIGHTEN_10);
                            paintGradientBackground(c, g2, lighterBackground,
                                    ModernColorAdjustment.adjustColor(lighterBackground, ModernColorAdjustment.LIGHTEN_20));

                            // fill rectangle
                            RoundedRectPainter.paintButtonBackground(g2, 0, 0, c.getWidth() - borderWidth, c.getHeight() - borderWidth, c, size);
                        }
                        isEnabled = model.isSelected();
                    }
                } else {
                    isEnabled = model.isSelected();
                }
            }
        } else {
            // button is disabled
            Color disabledButtonBackground = (Color) c.getClientProperty("ModerndisabledButton.background");
            Color disabledColor = disabledButtonBackground;
            Color noTranslucencySupportColor;
            if (guard == null) {
                if (disabledColor != null) {
                    noTranslucencySupportColor = disabledButtonBackground;
                } else {
                    disabledColor = buttonBg;
                    // A disabled button uses the ModerndisabledButton.background property, or else
                    // its background at 40% opacity.
                    noTranslucencySupportColor = ModernColorAdjustment.adjustColor(disabledColor, ModernColorAdjustment.OPACITY_40);
                }
            } else {
                noTranslucencySupportColor = ModernColorAdjustment.adjustColor(disabledColor, ModernColorAdjustment.OPACITY_40);
            }
            if (guard == null) {
                // If that result matches the current background (for example, when translucency is
                // unsupported), the fallback theme colour is used instead, when one exists.
                if (ColorUtils.isSameColor(buttonBg, noTranslucencySupportColor, ColorUtils.supportsTranslucency())) {
                    Color defaultColor = getThemeColor(c, "ModerndisabledButton.background.fallBack");
                    Color color = defaultColor;
                    if (guard == null) {
                        color = color == null ? noTranslucencySupportColor : defaultColor;
                    }
                    noTranslucencySupportColor = color;
                }

                // The disabled fill is a solid colour rather than a gradient.
                g2.setColor(noTranslucencySupportColor);

                // fill rectangle
                RoundedRectPainter.paintButtonBackground(g2, 0, 0, c.getWidth() - borderWidth, c.getHeight() - borderWidth, c, size);
            }
            ButtonModel model2 = model;
            if (guard == null) {
                isEnabled = model2.isSelected();
            }
        }
        if (guard == null) {
            // A button that is neither selected nor pressed skips the pressed outline and goes
            // straight to text and focus painting.
            if (!isEnabled) {
                isEnabled = model.isPressed();
                if (guard == null) {
                    if (!isEnabled) {
                        // paint default focus and text
                        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
                        paint(g2, c);
                        return;
                    }

                    isEnabled = style.switchTextColorOnHover();
                }
            } else {
                isEnabled = style.switchTextColorOnHover();
            }
        }
        // Selected or pressed buttons whose style does not switch text colour on hover get the
        // pressed outline plus a two-pixel stroke in the background darkened by 20%.
        if (!isEnabled) {
            paintButtonPressed(g, button);
            g2.setColor(ModernColorAdjustment.adjustColor(buttonBg, ModernColorAdjustment.DARKEN_20));
            ((Graphics2D) g).setStroke(new BasicStroke(2));

            // draw a border
            RoundedRectPainter.paintButtonBackground(g2, 0, 0, c.getWidth() - borderWidth, c.getHeight() - borderWidth, c, size);
        }

        // paint default focus and text
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        // paint lays out the icon and text and calls back into paintText and paintFocus.
        paint(g2, c);
    }

    /**
     * Sets, but does not fill, a vertical gradient: actualBackground at the top and buttonBg at
     * 20% of the height. For a 30-pixel button, the blend ends at y=6 and the rest is the flat
     * buttonBg colour, because GradientPaint is acyclic by default.
     */
    private void paintGradientBackground(JComponent c, Graphics2D g, Color buttonBg, Color actualBackground) {

        Rectangle bounds = c.getBounds();

        int percentage = 20;
        int percentageHeight = (c.getHeight() * percentage) / 100;
        // Both points share bounds.x, so only the vertical position matters, even though bounds
        // are in parent coordinates.
        GradientPaint gradient = new GradientPaint(bounds.x, 0, actualBackground, bounds.x, percentageHeight, buttonBg);
        g.setPaint(gradient);
    }

    @Override
    protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text) {
        String[] flags = AbstractOnOffCheckBox.Schema.getFlags();
        ModernUIUtils.ButtonStyle buttonStyle = (ModernUIUtils.ButtonStyle) b.getClientProperty("ButtonStyle");

        String[] guard = flags;
        boolean isEnabled = b.isEnabled();
        if (guard == null) {
            if (!isEnabled) {
                // paint disabled button text
                Color disabledTextColor = m_darkTheme ? ModernColorAdjustment.adjustColor(b.getForeground(), ModernColorAdjustment.OPACITY_40) : b.getForeground();
                drawButtonText(g, b, textRect, text, disabledTextColor);
                if (guard == null) {
                    return;
                }
            }
            // Styles that don't switch text colour on hover skip to the plain foreground at the
            // end.
            isEnabled = buttonStyle.switchTextColorOnHover();
        }
        if (isEnabled) {
            // Grey text colour, used by default whenever none of the rollover cases below applies.
            Color color = getThemeColor(b, "ModerngrayText.foreground04");
            ButtonModel model = b.getModel();
            boolean isRollover = model.isRollover();
            paintColor: {
                // rollover, not pressed, not text only
                if (guard == null) {
                    if (isRollover) {
                        isRollover = model.isPressed();
                        if (guard == null) {
                            if (!isRollover) {
                                isRollover = buttonStyle.textOnly();
                                if (guard == null) {
                                    if (!isRollover) {
                                        // Hovered but not pressed: regular buttons use the primary
                                        // text colour, while text-only buttons keep their own
                                        // foreground.
                                        Color textColor = getThemeColor(b, "ModernprimaryText.foreground");
                                        drawButtonText(g, b, textRect, text, textColor);
                                        if (guard == null) {
                                            break paintColor;
                                        }
                                    }
                                    isRollover = model.isRollover();
                                }
                            } else {
                                isRollover = model.isRollover();
                            }
                        }
                    } else {
                        isRollover = model.isRollover();
                    }
                }
                // rollover, not pressed, text only
                if (guard == null) {
                    if (isRollover) {
                        isRollover = model.isPressed();
                        if (guard == null) {
                            if (!isRollover) {
                                isRollover = buttonStyle.textOnly();
                                if (guard == null) {
                                    if (isRollover) {
                                        drawButtonText(g, b, textRect, text, b.getForeground());
                                        if (guard == null) {
                                            break paintColor;
                                        }
                                    }
                                    isRollover = model.isRollover();
                                }
                            } else {
                                isRollover = model.isRollover();
                            }
                        }
                    } else {
                        isRollover = model.isRollover();
                    }
                }
                // rollover, pressed, not text only
                if (guard == null) {
                    if (isRollover) {
                        isRollover = model.isPressed();
                        if (guard == null) {
                            if (isRollover) {
                                isRollover = buttonStyle.textOnly();
                                if (guard == null) {
                                    if (!isRollover) {
                                        // Pressed while hovered, a regular button darkens the grey
                                        // by 20%.
                                        drawButtonText(g, b, textRect, text,
                                                ModernColorAdjustment.adjustColor(color, ModernColorAdjustment.DARKEN_20));
                                        if (guard == null) {
                                            break paintColor;
                                        }
                                    }
                                    isRollover = model.isPressed();
                                }
                            } else {
                                isRollover = model.isPressed();
                            }
                        }
                    } else {
                        isRollover = model.isPressed();
                    }
                }
                // Outcomes after the three rollover cases: not pressed gives the grey, pressed
                // text-only gives the foreground, and pressed regular without hover gives the
                // grey.
                if (guard == null) {
                    if (!isRollover) {
                        drawButtonText(g, b, textRect, text, color);
                        break paintColor;
                    }
                    isRollover = buttonStyle.textOnly();
                }
                if (isRollover) {
                    drawButtonText(g, b, textRect, text, b.getForeground());
                    if (guard != null) {
                        drawButtonText(g, b, textRect, text, color);
                    }
                } else {
                    drawButtonText(g, b, textRect, text, color);
                }
            }
            if (guard == null) {
                return;
            }
        }
        drawButtonText(g, b, textRect, text, b.getForeground());
    }

    /**
     * A client property under the key takes precedence over the UIManager default of the same
     * name. The result can be null when neither exists.
     */
    private static Color getThemeColor(JComponent component, String keyPrefix) {
        String[] flags = AbstractOnOffCheckBox.Schema.getFlags();
        Color color = (Color) component.getClientProperty(keyPrefix);
        Color fgColor = color;
        if (flags == null) {
            fgColor = color == null ? UIManager.getDefaults().getColor(keyPrefix) : color;
        }
        return fgColor;
    }

    private void drawButtonText(Graphics g, AbstractButton b, Rectangle textRect, String text, Color color) {
        FontMetrics fm = b.getFontMetrics(g.getFont());
        int mnemonicIndex = b.getDisplayedMnemonicIndex();
        g.setColor(color);
        // The baseline is the top of the text rectangle plus the font ascent. The displayed
        // mnemonic index is passed so that character can be marked.
        TextRenderer.drawHintedMnemonicString(g, text, mnemonicIndex, textRect.x, textRect.y + fm.getAscent());
    }

    @Override
    protected void paintButtonPressed(Graphics g, AbstractButton b) {
        ModernUIUtils.ButtonStyle buttonStyle = (ModernUIUtils.ButtonStyle) b.getClientProperty("ButtonStyle");
        String[] flags = AbstractOnOffCheckBox.Schema.getFlags();
        // The pressed outline is drawn only when the style enables the hover or pressed highlight
        // and the content area is filled.
        boolean hoverOverOrPressedHighlight = buttonStyle.hoverOverOrPressedHighlight();
        if (flags == null) {
            if (!hoverOverOrPressedHighlight) {
                return;
            }
            hoverOverOrPressedHighlight = b.isContentAreaFilled();
        }
        if (!hoverOverOrPressedHighlight) {
            return;
        }
        // The outline colour comes from the button's own background, not from any selected or
        // override colour chosen in update.
        Color outlineColor = ModernColorAdjustment.adjustColor(b.getBackground(), ModernColorAdjustment.DARKEN_20);
        g.setColor(outlineColor);
        ((Graphics2D) g).setStroke(new BasicStroke(2));

        // draw border
        ModernUIUtils.ButtonSize size = (ModernUIUtils.ButtonSize) b.getClientProperty("ButtonSize");

        RoundedRectPainter.paintButtonBackground(g, 0, 0, b.getWidth() - getBorderWidth(),
                b.getHeight() - getBorderWidth(), b, size);
    }


    /**
     * Left empty so no Metal focus rectangle is drawn; focus feedback comes only from the blur
     * effect wired in installUI, when it is enabled.
     */
    @Override
    protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
    }

    /**
     * Gets the arc of the specified button or {@code 0} if that button
     * is not an {@code IntrinsicSizeProvider}.
     *
     * @return the arc value or {@code 0} if the button is not an
     * {@code IntrinsicSizeProvider}.
     */
    public static int getButtonArc(final Component button) {
        String[] flags = AbstractOnOffCheckBox.Schema.getFlags();
        // Only an IntrinsicSizeProvider supplies an arc; any other component gets 0.
        int i = button instanceof IntrinsicSizeProvider ? 1 : 0;
        return flags == null ? (i != 0 ? ((IntrinsicSizeProvider) button).getArc() : 0) : i;
    }
}
