/*
 * Paints an on/off switch as an Icon: a rounded track filled with a vertical gradient, optional
 * on/off labels, and a round knob with an optional shadow. Size comes from the owner: height is
 * its font size, width is owner.scale(height) and the shadow offset is height/7. All colours are
 * fixed in the constructor from the state and schema, so a different state needs a new icon.
 * paintIcon restores the graphics settings it changes.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;

import javax.swing.Icon;

class SwitchIcon implements Icon {

    private Font font;

    private final int height, width, gap;
    private final AbstractOnOffCheckBox.State state;
    private final boolean drawPointerShadow;
    private final Color[] knobColors, trackColors;
    private final Color textColor;
    final AbstractOnOffCheckBox owner;

    public SwitchIcon(AbstractOnOffCheckBox owner, AbstractOnOffCheckBox.State state, AbstractOnOffCheckBox.Schema schema) {
        this.owner = owner;
        this.height = owner.getFontSize();
        // Without a label font, the default font shrinks by 0.9 and 0.7647059, so 17 points
        // becomes about 11.7.
        this.font = owner.labelFont == null ? owner.defaultFont().deriveFont(owner.defaultFont().getSize() * 0.9f * 0.7647059f) : owner.labelFont;
        this.width = owner.scale(height);
        // Integer division: height 14 gives a gap of 2, and heights below 7 give 0.
        this.gap = height / 7;
        this.state = state;
        final Color borderColor = state.colorSelectorBorder(schema);
        // Two selector colour stops, then two border stops; the count must match
        // getBorderFractions, or RadialGradientPaint throws IllegalArgumentException.
        this.knobColors = new Color[]{schema.colorSelector(), schema.colorSelector(), borderColor, borderColor};
        // Upper then lower background stops, which must pair one to one with getShadowFractions.
        this.trackColors = new Color[]{this.state.colorBgUpper(schema), this.state.colorBgUpper(schema), this.state.colorBgLower(schema), this.state.colorBgLower(schema)};
        this.drawPointerShadow = schema.drawPointershadow();
        this.textColor = schema.colorText();
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g;
        // Translating lets all drawing below use icon-local coordinates from (0,0); it is undone
        // at the end.
        g2.translate(x, y);

        // save original settings
        Object oldAA = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING), oldText = g2.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_VRGB);
        Color oldCol = g2.getColor();
        Font oldFont = g2.getFont();

        // track
        paintTrack(g2);

        // labels
        g.setColor(textColor);
        g2.setFont(this.font);
        // Labels appear only when the state asks for them and owner.hasNoFont() is true.
        if (state.drawOn() && owner.hasNoFont()) {
            AbstractOnOffCheckBox.drawCenteredText(g2, height, 0, width - height - height / 3, height, owner.onLabel, font);
        }
        if (state.drawOff() && owner.hasNoFont()) {
            AbstractOnOffCheckBox.drawCenteredText(g2, 0, 0, width - height, height, owner.offLabel, font);
        }
        // Rightmost knob x: with height 14, gap 2 and width 40 this is 24.
        final int onLabelOffset = (width - height - gap);

        // knob
        int xPosition = (knobPosition() == 4) ? onLabelOffset : ((knobPosition() == 0) ? onLabelOffset / 2 : 0);
        paintKnob(g2, xPosition);

        // reset original settings
        g2.setFont(oldFont);
        g2.setColor(oldCol);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, oldText);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAA);
        g2.translate(-x, -y);
    }

    /**
     * Figure out position of knob, swapped when the settings reverse the
     * on/off position.
     *
     * @return position of the knob
     */
    private int knobPosition() {
        // With reversal on, 4 and 2 swap while other values, such as 0 for the middle, stay as
        // they are.
        final int pos = state.switchPosition();
        // pos, if reversed as requested using the switch option
        return owner.settings.reverseOnOffPosition() ? (pos == 4 ? 2 : pos == 2 ? 4 : pos) : pos;
    }

    private void paintTrack(Graphics2D g2) {
        // The gradient runs from the top edge to the bottom edge across the height.
        g2.setPaint(new LinearGradientPaint(0, 0, 0, height, AbstractOnOffCheckBox.getShadowFractions(), trackColors));
        AbstractOnOffCheckBox.fillLeftCap(g2, 0, 0, width, height);
        AbstractOnOffCheckBox.fillRightCap(g2, 0, 0, width, height);
    }

    private void paintKnob(Graphics2D g2, int xPosition) {
        // The shadow circle sits gap pixels right of the knob and is painted first so the knob
        // covers most of it.
        RadialGradientPaint rgp = new RadialGradientPaint(xPosition + gap + height / 2, height / 2, height / 2, AbstractOnOffCheckBox.getKnobFractions(), AbstractOnOffCheckBox.getShadowColors());
        if (drawPointerShadow) {
            g2.setPaint(rgp);
            g2.fillOval(xPosition + gap, 0, height, height);
        }
        // The knob is a circle of diameter height whose left edge is at xPosition.
        rgp = new RadialGradientPaint(xPosition + height / 2, height / 2, height / 2, AbstractOnOffCheckBox.getBorderFractions(), knobColors);
        g2.setPaint(rgp);
        g2.fillOval(xPosition, 0, height, height);
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }
}
