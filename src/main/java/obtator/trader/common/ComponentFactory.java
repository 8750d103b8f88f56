/*
 * Static helpers that build and configure Swing parts for the launcher UI. Connection status text
 * is turned into read-only wrapping areas or HTML panes. Components are wrapped in flow or
 * border-layout panels, and hover borders, gaps and escape handling are added. Many methods only
 * delegate to UiComponents helpers or to each other, as in createTextPane to createHtmlPane to
 * createHtmlPaneFromText. paintText draws a string over a text component's area through
 * paintAligned, handling background, alignment, baseline and caret.
 */
package obtator.trader.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTMLEditorKit;

import obtator.jtscomponents.plaf.ComponentStyle;
import obtator.jtscomponents.plaf.PlafSupport;
import obtator.jtscomponents.plaf.StyledText;
import obtator.jtscomponents.plaf.TextRenderer;
import obtator.trader.common.tag.ConnectionStatus;

public class ComponentFactory extends UiComponents {

    /**
     * Protected, so callers use the static methods rather than creating instances.
     */
    protected ComponentFactory() {
    }

    /**
     * @param g2
     * @param tc
     * @param value
     * @param capitalize       whether the caret is painted
     * @param leftPadding      x position of left aligned text
     * @param textAlignStyle
     */
    private static void paintAligned(Graphics2D g2, JTextComponent tc, String value, boolean capitalize,
                                     int leftPadding, int textAlignStyle) {

        // Saved so the caller's colour can be put back after drawing.
        Color oldColor = g2.getColor();

        // The clip starts at 0,0 with the component's full size, so painting covers the whole
        // component and ignores its insets.
        final Rectangle clip = new Rectangle(tc.getSize());

        String s = UiComponents.getGuardToken();

        g2.setColor(tc.getBackground());
        // With a non-null guard token the area is filled with the component background. The text
        // is then gray when the component is enabled, and the disabled text colour otherwise.
        if (s != null){
            g2.fill(clip);
            if (s != null){
                if (tc.isEnabled()){
                    g2.setColor(Color.GRAY);
                }
                else{
                    g2.setColor(tc.getDisabledTextColor());
                }
            } else {
                g2.setColor(tc.getDisabledTextColor());
            }
        }
        else{
            // grays the text always!
            g2.setColor(tc.getDisabledTextColor());
        }



        // The bounds in the current font give the width used for right alignment and the height
        // used for vertical placement.
        Rectangle2D r = g2.getFont().getStringBounds(value, g2.getFontRenderContext());

        int x = 0;
        // LEFT starts at leftPadding and RIGHT ends flush at the right edge; any other value, such
        // as CENTER, leaves x at 0. For example, width 100 and text 37.6 wide gives x = 100 - 37 =
        // 63.
        if (s != null) {
            if (textAlignStyle == SwingConstants.LEFT) {
                x = leftPadding;
            }
            else if (textAlignStyle == SwingConstants.RIGHT) {
                x = clip.width - (int) Math.floor(r.getWidth());
            }
        }
        else {
            if (textAlignStyle == SwingConstants.LEFT) {
                x = clip.width - (int) Math.floor(r.getWidth());
            }
        }

        double dVerticalPad;

        // The baseline is computed from a height of the bounds minus 5. For example, bounds 17 in
        // a 24-pixel cell gives height 12 and gap 12, so the baseline is 12 + 6 = 18. A 10-pixel
        // cell has no gap and uses three quarters of the cell, 7.5, which rounds to 8.
        double height = r.getHeight() - 5;
        double gap = clip.height - height;

        if (s != null){
            if (gap > 0) {
                dVerticalPad = height + gap / 2;
            }
            else {
                // font is higher than cell
                dVerticalPad = clip.height * 0.75;
            }
        }
        else {
            dVerticalPad = (gap > 0 ? 1 : gap == 0 ? 0 : -1) * 0.75;
        }

        TextRenderer.drawHintedString(g2,value, x, (int)Math.round(dVerticalPad));

        if (s != null){
            // The caret is painted over the text only when requested and when the component has
            // one.
            if (capitalize) {
                Caret caret = tc.getCaret();
                if (s != null) {
                    if (caret != null) {
                        tc.getCaret().paint(g2);
                    }
                } else {
                    caret.paint(g2);
                }
            }

            g2.setColor(oldColor);
        }
    }

    public static void paintText(Graphics2D g2, JTextComponent tc, String value){

        boolean capitalize = true;
        // Text drawn this way gets the caret and a 4-pixel left inset.
        paintAligned(g2, tc, value, capitalize, 4, SwingConstants.LEFT);
   }

    private static StyledText createStyledText(String text) {
        return createStyledTextWithStyle(text, ComponentStyle.DEFAULT);
    }

    private static StyledText createStyledTextWithStyle(String text,
                                                       ComponentStyle style) {
        return new StyledText(text, style);
    }

    public static StyledText getStyledText(String text) {
        return createStyledText(text);
    }

    public static JComponent createPlaceholder() {
        return new DividerPanel();
    }

    public static JTextArea createTextArea(ConnectionStatus status,
            int columns) {
        // status must be non-null, since its display string becomes the text.
        String s = status.toDisplayString();

        JTextArea textArea = new JTextArea(s);
        textArea.setColumns(columns);
        textArea.setEditable(false);
        textArea.setFocusable(false);
        // Word wrapping within the column count, together with no editing, no focus and no
        // background, makes the area read like a label that wraps.
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setOpaque(false);
        return textArea;
    }

    /**
     * This creates an uneditable JTextPane with a plain, default
     * HTMLEditorKit, transparent background and no border. All the style markup
     * is in the status text argument.
     */
    public static JTextPane createHtmlPane(ConnectionStatus status) {
        return createHtmlPaneFromText(status.toDisplayString());
    }

    public static JTextPane createHtmlPaneFromText(String text) {
        JTextPane textPane = new JTextPane();
        textPane.setEditorKit(new HTMLEditorKit());
        textPane.setEditable(false);
        textPane.setFocusable(false);
        textPane.setBorder(null);
        textPane.setOpaque(false);
        // Makes the HTML use the pane's own font and foreground wherever the markup sets none,
        // which createStyledPane relies on.
        textPane.putClientProperty(
                JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        textPane.setText(text);
        return textPane;
    }

    public static JLabel createLabel(String text, Font font, Color color) {
        JLabel label = new JLabel(text);
        protectFont(label);
        label.setFont(font);
        label.setForeground(color);
        label.setOpaque(false);
        // Centred when the label is laid out in a BoxLayout.
        label.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        return label;
    }

    public static JPanel wrapInPanel(JComponent single) {
        return wrapInPanelWithAlignment(single, FlowLayout.CENTER);

    }

    public static JPanel wrapInPanelWithAlignment(JComponent single,
            int alignment) {
        // FlowLayout keeps its default 5-pixel gaps, and the panel is transparent so the parent
        // shows through.
        JPanel panel = new JPanel(new FlowLayout(alignment));
        panel.setOpaque(false);
        panel.add(single);
        return panel;
    }

    public static void addHoverBorder(JComponent button,
            ActionListener clickListener) {
        // The one-pixel empty border takes the same room as the one-pixel line border, so either
        // can be in place without changing the component's size.
        final Border normalBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

        final Border focusBorder = BorderFactory.createLineBorder(PlafSupport
                .getInstance().getFocusColor());
        button.setBorder(normalBorder);
        button.addMouseListener(new BorderHoverListener(clickListener,
                focusBorder, normalBorder, button));
    }

    /**
     * Gives a button the launcher's button margin.
     */
    public static void configure(AbstractButton button) {
        button.setMargin(BUTTON_MARGIN);
    }

    public static Component createGap() {
        return createDefaultGap();
    }

    /**
     * Glue that takes the free room of a box panel.
     */
    public static Component createFiller() {
        return Box.createHorizontalGlue();
    }

    public static JSeparator createSeparator() {
        return new JSeparator();
    }

    public static JTextPane createTextPane(ConnectionStatus status) {
        return createHtmlPane(status);
    }

    /**
     * An HTML pane of the text in the given font and colour.
     */
    public static JTextPane createStyledPane(String text, Font font, Color color) {
        JTextPane pane = createHtmlPaneFromText(text);
        protectFont(pane);
        pane.setFont(font);
        pane.setForeground(color);
        return pane;
    }

    /**
     * Escape closes the window.
     */
    public static void prepareRootPane(RootPaneContainer container) {
        installEscapeHandler(container);
    }

    /**
     * Stores a value for the component (e.g. FONT_PROTECTED_KEY, true).
     */
    public static <T> void setClientProperty(Component component, String key, T value) {
        setRootProperty(component, key, value);
    }

    public static <T> void putClientFlag(Component component, String key, T value) {
        setRootProperty(component, key, value);
    }

    public static JLabel alignLabel(JLabel label, int alignment) {
        label.setHorizontalAlignment(alignment);
        return label;
    }

    /**
     * The component in a transparent panel with the default gap around it.
     */
    public static JPanel surround(JComponent component) {
        JPanel panel = createBorderPanel(component, BorderLayout.CENTER, true);
        panel.setBorder(createBorder(DEFAULT_GAP.height, DEFAULT_GAP.width, DEFAULT_GAP.height, DEFAULT_GAP.width));
        return panel;
    }

    public static JPanel wrap(Component component, String position) {
        return createBorderPanel(component, position);
    }

    /**
     * Same delegation as wrap(Component, String).
     */
    public static JPanel wrapInBorderLayout(Component component, String position) {
        return createBorderPanel(component, position);
    }

    public static JPanel wrapInPanelWithBorder(Component component, String position, boolean transparent) {
        return createBorderPanel(component, position, transparent);
    }

    public static JPanel wrap(Component component, int hgap, int vgap, int alignment, boolean opaque) {
        return wrapInFlowPanelOpaque(component, hgap, vgap, alignment, opaque);
    }

    public static JPanel wrapLeft(JComponent component) {
        return wrapInPanelWithAlignment(component, FlowLayout.LEFT);
    }
}
