package obtator.jtscomponents.html;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import obtator.jutils.StringUtils;
import obtator.trader.common.ThemeColors;

public class HtmlTextPanes {
  public static final String ACTION_LINK = "#action";
  private static final String LINK_STYLE_TEMPLATE = "a { color: %s; }";

  private static final HtmlTextPanes INSTANCE = new HtmlTextPanes();

  private final JLabel measureLabel = new JLabel();

  private final HierarchyBoundsListener boundsListener =
      new PaneBoundsListener(this);

  private final HierarchyListener hierarchyListener =
      new PaneHierarchyListener(this);

  private static String context = null;

  static {
    setContext(null);
  }

  public static HtmlTextPanes getInstance() {
    return INSTANCE;
  }

  private HtmlTextPanes() {}

  private void onHierarchyChanged(HierarchyEvent e) {
    Component c = e.getComponent();
    if (c instanceof JTextPane && c.isVisible()) {
      layoutPane((JTextPane) c);
    }
  }

  /**
   * Sizes the pane to wrap its text inside the available width: the text is measured as one line
   * in a JLabel and split into enough lines to fit.
   */
  public void layoutPane(JTextPane pane) {
    // Estimate the preferred size from the width of the enclosing
    // viewport or container, and measure the contents with a
    // reusable JLabel.
    int width = 0;
    Point location = null;
    JScrollPane jsp = (JScrollPane) SwingUtilities.getAncestorOfClass(
        JScrollPane.class, pane);
    if (jsp != null) {
      // Available width is the viewport width minus the right insets of every parent between the
      // pane and the viewport.
      width = (int) ((jsp.getViewport().getWidth() -
          sumInsetsUpTo(pane.getParent(),
              jsp.getViewport())) * /* HACK */ 1.0);
      location = SwingUtilities.convertPoint(pane.getParent(),
          pane.getLocation(), jsp.getViewport().getView());
    }

    // Outside a scroll pane, use the width of an enclosing wrapping
    // container.
    WrappingContainer container =
        (WrappingContainer) SwingUtilities.getAncestorOfClass(
            WrappingContainer.class, pane);

    // A wrapping container is used only when there is no scroll pane, which takes precedence.
    if (container != null && jsp == null) {
      width = container.getAvailableSize().width;
      location = SwingUtilities.convertPoint(pane.getParent(),
          pane.getLocation(), (Component) container);
    }
    // Nothing is resized until a width and a position are known, so a pane not yet in a scroll
    // pane or container keeps its size.
    if (width > 0 && location != null) {
      // Only the width right of the pane's own position is available.
      width = width - location.x;
      int insets = 0;
      if (pane.getBorder() != null) {
        Insets i = pane.getBorder().getBorderInsets(pane);
        insets = i.left + i.right;
        width -= insets;
      }
      if (container != null) {
        Insets i = container.getPaneInsets(pane);
        width -= i.left + i.right;
      }

      // With no width left beside the pane, it keeps its size.
      if (width > 0) {
        // Measure the text with our own label, without its border.
        measureLabel.setBorder(null);
        measureLabel.setFont(pane.getFont());
        measureLabel.setText(pane.getText());

        Dimension labelSize = measureLabel.getPreferredSize();
        int labelHeight = (int) labelSize.getHeight();
        // For example, text 450 pixels wide in a 200 pixel width gives 3 lines; each line is assumed
        // to be as tall as the single-line label.
        int lineCount = (int) Math.ceil((double)
            labelSize.getWidth() / width);

        pane.setPreferredSize(new Dimension(width + insets,
            labelHeight * lineCount));
        pane.setSize(pane.getPreferredSize());
        // Also fixed as the maximum so layouts do not stretch the pane beyond the computed size.
        pane.setMaximumSize(pane.getPreferredSize());

        if (container != null) {
          container.relayout();
          ((JComponent) container).repaint();
        } else {
          pane.revalidate();
        }
      }
    }
    if (StringUtils.getFlags() == null) setContext("k67YDc");
  }

  // Sums the right insets of the components from the given one up to,
  // but not including, the container.
  private int sumInsetsUpTo(Component pane, Component container) {
    int rightInset = 0;
    Component c = pane;
    while (c != null) {
      if (c == container) break;
      if (c instanceof JComponent) {
        rightInset += ((JComponent) c).getInsets().right;
      }
      c = c.getParent();
    }
    return rightInset;
  }

  public JTextPane createColoredPane(String text, Color textColor,
                                     ActionListener handler) {
    return createPaneFull(
        text,
        UIManager.getFont("Label.font"),
        handler,
        true,
        true,
        false,
        textColor);
  }

  public JTextPane createLinkPane(String text, ActionListener handler) {
    return createPaneFull(text,
        UIManager.getFont("Label.font"),
        handler,
        true,
        true,
        true,
        null);
  }

  // The default pane uses the Label.font, turns the text into a link
  // and adds listeners
  public JTextPane createPane(String text, ActionListener handler) {
    return createPaneWithOptions(text, handler, true);
  }

  public JTextPane createPaneWithOptions(String text,
                                         ActionListener handler,
                                         boolean linkify) {
    return createPaneWithFont(text,
        UIManager.getFont("Label.font"),
        handler,
        linkify);
  }

  public JTextPane createPaneWithFont(String text, Font font,
                                      ActionListener handler,
                                      boolean linkify) {
    return createPaneFull(text,
        font,
        handler,
        true,
        linkify,
        false,
        null);
  }

  // Creates a pane that is not laid out again on hierarchy changes.
  public JTextPane createPlainPane(String text, ActionListener handler) {
    return createPlainPaneWithFont(text,
        UIManager.getFont("Label.font"),
        handler);
  }

  public JTextPane createPlainPaneWithFont(String text, Font font,
                                           ActionListener handler) {
    return createPaneFull(text,
        font,
        handler,
        false,
        true,
        false,
        null);
  }

  public JTextPane createPaneWithMouse(String text, Font font,
                                       MouseAdapter handler) {
    JTextPane pane = newStyledPane(text, font, false, true);
    pane.addMouseListener(handler);
    return pane;
  }

  // If colorLinks is set, links get the theme's link color. Otherwise
  // they get textColor, if one is given.
  public JTextPane createPaneFull(String text, Font font,
                                  ActionListener handler,
                                  boolean addListeners, boolean linkify,
                                  boolean colorLinks, Color textColor) {
    JTextPane pane = newStyledPane(text, font, addListeners, linkify);
    if (colorLinks) {
      applyLinkColor(pane, null);
    } else if (textColor != null) {
      applyLinkColor(pane, textColor);
    }

    pane.addMouseListener(
        new PaneClickListener(this, pane, handler));
    return pane;
  }

  private JTextPane newStyledPane(String text, Font font,
                                  boolean addListeners, boolean linkify) {
    JTextPane pane = new JTextPane();
    pane.setEditorKit(new HTMLEditorKit());
    pane.setEditable(false);
    pane.setBackground(ThemeColors.getBackground());
    // The selection matches the background, so selected text does not look highlighted.
    pane.setSelectionColor(pane.getBackground());
    pane.setBorder(null);
    pane.putClientProperty("JEditorPane.honorDisplayProperties",
        Boolean.TRUE);
    pane.setFont(font);
    pane.setText(linkify ? toLinkHtml(text) : text);

    // Not focusable, so the pane does not take focus when clicked.
    pane.setFocusable(false);
    if (addListeners) {
      // Lay the pane out again when it moves or is shown.
      pane.addHierarchyBoundsListener(boundsListener);
      pane.addHierarchyListener(hierarchyListener);
    }

    return pane;
  }

  // Points a bare "<a>" at ACTION_LINK, wraps text without a link in
  // one, and wraps the result in "<html>" if needed. For example "foo"
  // becomes "<html><a href=#action>foo</a></html>".
  public static String toLinkHtml(String linkText) {
    int index = linkText.indexOf(ACTION_LINK);
    if (index < 0) {
      index = linkText.indexOf("<a>");
      if (index >= 0) {
        // Convert "<a>" to "<a href=#action>"
        linkText = linkText.substring(0, index + 2)
            .concat(" href=")
            .concat(ACTION_LINK)
            .concat(linkText.substring(index + 2));
      }
    }

    // Any "<a" counts as a link here, including one with its own href, so such text is not wrapped
    // again.
    index = linkText.indexOf("<a");

    // If there is no link, wrap in an <a> -> </a> that
    // points to ACTION_LINK
    if (index < 0) {
      linkText = "<a href=".concat(ACTION_LINK)
          .concat(">").concat(linkText)
          .concat("</a>");
    }

    // If <html> is missing, put it in a <html> -> </html>
    if (!linkText.startsWith("<html>")) {
      linkText = "<html>" + linkText + "</html>";
    }

    return linkText;
  }

  private static void applyLinkColor(JTextPane pane, Color color) {
    StyleSheet ss = new StyleSheet();
    if (color == null) {
      // With no color given, the theme's primary blue foreground, after ThemeColors.adjust, is
      // used.
      color = ThemeColors.adjust(UIManager.getColor(
          "Modern.textPrimaryBlue.foreground"));
    }
    ss.addRule(StringUtils.format(LINK_STYLE_TEMPLATE,
        new String[] { StringUtils.toHtmlColor(color) }));

    HTMLDocument document = (HTMLDocument) pane.getDocument();
    // Added to the document's style sheet, so the rule holds only for this pane.
    document.getStyleSheet().addStyleSheet(ss);
  }

  static void dispatchHierarchyEvent(HtmlTextPanes pane, HierarchyEvent e) {
    pane.onHierarchyChanged(e);
  }

  public static void setContext(String value) {
    context = value;
  }

  public static String getContext() {
    return context;
  }

  /**
   * Lays a pane out again when an ancestor is resized.
   */
  static final class PaneBoundsListener extends java.awt.event.HierarchyBoundsAdapter {
    final HtmlTextPanes owner;

    PaneBoundsListener(HtmlTextPanes owner) {
      this.owner = owner;
    }

    @Override
    public void ancestorResized(HierarchyEvent e) {
      owner.onHierarchyChanged(e);
    }
  }

  /**
   * Lays a pane out again when it is shown or moved to another parent.
   */
  static final class PaneHierarchyListener implements HierarchyListener {
    final HtmlTextPanes owner;

    PaneHierarchyListener(HtmlTextPanes owner) {
      this.owner = owner;
    }

    @Override
    public void hierarchyChanged(HierarchyEvent e) {
      if ((e.getChangeFlags() & (HierarchyEvent.SHOWING_CHANGED | HierarchyEvent.PARENT_CHANGED)) != 0) {
        owner.onHierarchyChanged(e);
      }
    }
  }
}
