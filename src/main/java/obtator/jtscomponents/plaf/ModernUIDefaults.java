/*
 * Builds the Swing look-and-feel defaults for a theme and writes them into a UIDefaults table:
 * colours, fonts, borders, icons and login-screen values under component-style keys. Three
 * palettes, built from PlafSupport's light, dark and neutral palettes, feed the per-component
 * install methods. installDefaults first copies some Button keys to the toolbar button names, then
 * applies the primary palette to menus, toolbars and frame chrome and the secondary palette to
 * ordinary controls. Most install methods go through installComponent and putAllPrefixed, which
 * turn ".suffix" entries into "Name.suffix" keys; later puts for the same key replace earlier
 * ones, so call order decides the final value. One shared instance is held statically, and static
 * helpers turn the link colour into an HTML stylesheet rule.
 */
package obtator.jtscomponents.plaf;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JTextPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import trader.common.IconSource;
import obtator.AppContext;
import obtator.jutils.ColorUtils;
import obtator.jutils.StringUtils;
import obtator.trader.common.LauncherImages;

/**
 * Subclasses change the theme by overriding the protected palette accessors or the individual
 * install methods, all of which are reached from installDefaults.
 */
public class ModernUIDefaults {

  /**
   * The defaults of the current theme, set when PlafSupport creates the theme.
   */
  private static ModernUIDefaults instance;

  /**
   * Creates a default instance on first use if setInstance has not supplied one. It shares the
   * class lock with setInstance, so reads and writes of the field do not interleave.
   */
  public static synchronized ModernUIDefaults getInstance() {
    if (instance == null) {
      instance = new ModernUIDefaults();
    }
    return instance;
  }

  /**
   * Replaces the shared instance. Callers that already hold the previous object keep using it, so
   * the change only affects later getInstance calls.
   */
  static synchronized void setInstance(ModernUIDefaults defaults) {
    instance = defaults;
  }

  /**
   * Each palette is built once per instance. Field initialisers run in textual order, so these
   * three must stay above the overlay fields that call primaryPalette() and secondaryPalette(). A
   * subclass override of those accessors runs during this constructor, before the subclass's own
   * fields are set.
   */
  private final ColorPalette primary = new ThemePalette(PlafSupport.lightPalette());
  private final ColorPalette secondary = new ThemePalette(PlafSupport.darkPalette());
  private final ColorPalette third = new ThemePalette(PlafSupport.neutralPalette());

  /**
   * Install methods read palettes through these accessors, or through the p argument, so
   * overriding an accessor moves every key that depends on it.
   */
  protected ColorPalette secondaryPalette() {
    return secondary;
  }

  protected ColorPalette primaryPalette() {
    return primary;
  }

  protected ColorPalette thirdPalette() {
    return third;
  }

  /**
   * A yellow-tinted overlay with alpha 100 of 255, about 39% opaque, used to fade disabled
   * features.
   */
  protected final ColorUIResource translucentOverlay = new ColorUIResource(new Color(255, 255, 175, 100));
  /**
   * Disabled background for the dark side, computed by ColorUtils.blendByAlpha from the secondary
   * background and the overlay. The result is wrapped as a UIResource.
   */
  protected final ColorUIResource disabledLowContrast = new ColorUIResource(ColorUtils.blendByAlpha(secondaryPalette().background(), translucentOverlay));
  /**
   * The same blend as above, but over the primary palette's background.
   */
  protected final ColorUIResource disabledHighContrast = new ColorUIResource(ColorUtils.blendByAlpha(primaryPalette().background(), translucentOverlay));

  /**
   * Shared empty border, wrapped as a BorderUIResource so Swing treats it as look-and-feel
   * supplied and replaces it when the UI is reinstalled.
   */
  protected final Border emptyBorder = new BorderUIResource(BorderFactory.createEmptyBorder());
  /**
   * Focus-cell border for lists and tables. It reads PlafSupport.darkPalette() directly, so
   * overriding secondaryPalette() does not change its colour.
   */
  protected final Border lineBorder = new BorderUIResource(BorderFactory.createLineBorder(PlafSupport.darkPalette().focusColor()));

  /**
   * One object shared by every instance. installList stores it under List.cellRenderer.
   */
  protected static final Object cellRendererPlaceholder;

  static {
    cellRendererPlaceholder = new CellRendererPlaceholder();
  }

  /**
   * The getters below read the secondary palette at call time, so they follow an override of
   * secondaryPalette().
   */
  public Color getPanelBackground() {
    return secondaryPalette().background();
  }

  public Color getDisabledButtonColor() {
    return secondaryPalette().disabledBackground();
  }

  public Color getButtonBorderColor() {
    return secondaryPalette().getDarkGrayColor();
  }

  public Color getDefaultButtonColor() {
    return secondaryPalette().focusColor();
  }

  /**
   * The theme's read-only text colour (key ModernreadOnlyTextArea.foreground, which every theme
   * sets), else the palette's dark grey.
   */
  public Color getReadOnlyTextColor() {
    // The lookup goes through UIManager's current defaults, not this object, so the result
    // reflects whatever theme is installed when it is called.
    Color c = UIManager.getColor("ModernreadOnlyTextArea.foreground");
    return c != null ? c : secondaryPalette().getDarkGrayColor();
  }

  public Color getDisabledTextBackground() {
    return secondaryPalette().inputDisabledBackground();
  }

  /**
   * All five icon methods ignore appleLike and return LauncherImages.NOTHING. They are static and
   * called unqualified from installInternalFrame, so a subclass cannot redirect them by declaring
   * methods of the same name.
   */
  public static IconSource closeIcon(final boolean appleLike) {
    return LauncherImages.NOTHING;
  }

  public static IconSource iconifyIcon(final boolean appleLike) {
    return LauncherImages.NOTHING;
  }

  public static IconSource minimizeIcon(final boolean appleLike) {
    return LauncherImages.NOTHING;
  }

  public static IconSource maximizeIcon(final boolean appleLike) {
    return LauncherImages.NOTHING;
  }

  public static IconSource restoreIcon(final boolean appleLike) {
    return LauncherImages.NOTHING;
  }

  /**
   * Fills the table in a fixed order. Keys written by a later call replace those of an earlier
   * one, so moving a call can change the final value of shared keys such as ChartMenu.* or
   * Button.renderButtonOutline.
   */
  public void installDefaults(final UIDefaults defaults) {
    // The copy must happen before installToolBarButton and installSmallToolBarButton, which then
    // put their own borders over the copied Button border. It reads the Button values present now,
    // before installButton runs.
    copyDefaults(defaults, "Button", "ToolBarButton");
    copyDefaults(defaults, "Button", "SmallToolBarButton");

    int i = StateFlags.value();

    // "control" is a general Swing colour key read by basic UI delegates; here it takes the
    // secondary palette's darkest shade.
    defaults.putDefaults(new Object[] {
      "control", secondaryPalette().darkest()
    });

    // The primary palette is used for the menu, toolbar, internal-frame, root-pane and
    // section-header families.
    ColorPalette p = primaryPalette();
    installMenu(defaults, p);
    installMenuBar(defaults, p);
    installMenuItem(defaults, p);
    installCheckBoxMenuItem(defaults, p);
    installRadioButtonMenuItem(defaults, p);
    installPopupMenu(defaults, p);
    installSeparator(defaults, p);
    int j = i;
    installToolBar(defaults, p);
    installToolBarButton(defaults, p);
    installInternalFrame(defaults, p);
    installRootPane(defaults, p);
    installSectionHeader(defaults, p);
    installFilterList(defaults, p);
    installSpare(defaults, p);

    // The secondary palette is used for content controls. Several of these methods (tabbed pane,
    // list item header, frame titles) also read palettes directly, whatever p is.
    p = secondaryPalette();
    installButton(defaults, p);
    installCheckBox(defaults, p);
    installComboBox(defaults, p);
    installEditorPane(defaults, p);
    installFormattedTextField(defaults, p);
    installGraphicPanel(defaults, p);
    installHotKeyPopup(defaults, p);
    installLabel(defaults, p);
    installList(defaults, p);
    installListItemHeader(defaults, p);
    installMessageDialog(defaults, p);
    installOptionPane(defaults, p);
    installPanel(defaults, p);
    installPasswordField(defaults, p);
    installScrollPane(defaults, p);
    installProgressBar(defaults, p);
    installRadioButton(defaults, p);
    installScrollBar(defaults, p);
    installSlider(defaults, p);
    installSmallToolBarButton(defaults, p);
    installSplitPane(defaults, p);
    installSpinner(defaults, p);
    installTabbedPane(defaults, p);
    installTable(defaults, p);
    installTableHeader(defaults, p);
    installTextArea(defaults, p);
    installTextField(defaults, p);
    installTextPane(defaults, p);
    installToggleButton(defaults, p);
    installToolTip(defaults, p);
    installTraderDashboard(defaults, p);
    installViewport(defaults, p);
    installTree(defaults, p);
    installInternalFrameTitlePane(defaults, p);
    installRoundedCorner(defaults, p);
    installSpeedPanel(defaults, p);
    installHotKeyRenderer(defaults, p);
    installHtmlLink(defaults, p);
    // These last three take no palette: common feature keys, an empty hook, and fixed login-screen
    // colours and icons.
    installCommon(defaults);
    installNothing(defaults);
    installLoginColors(defaults);

    if (StringUtils.current() == null) {
      j++;
      StateFlags.setValue(j);
    }
  }

  /**
   * Adds rollover on top of the generic component keys. The outline flag is set again with the
   * same value by installLoginColors.
   */
  protected void installButton(final UIDefaults defaults, final ColorPalette p) {
    installComponent(defaults, p, "Button");
    putAllPrefixed(defaults, "Button", new Object[] {
      ".rollover", Boolean.TRUE
    });
    
    defaults.put("Button.renderButtonOutline", Boolean.FALSE);
  }

  protected void installCheckBox(final UIDefaults defaults, final ColorPalette p) {
    installComponent(defaults, p, "CheckBox");
    // A null value makes putDefaults remove the CheckBox.background key that installComponent has
    // just set. The icon is taken from a freshly built LauncherCheckBoxUI.
    putAllPrefixed(defaults, "CheckBox", new Object[] {
      ".border", BorderFactory.createEmptyBorder(0, 0, 0, 0),
      ".icon", new LauncherCheckBoxUI().getDefaultIcon(),
      ".background", null,
    });
  }

  /**
   * Menu-type items get the generic keys plus a 2-pixel empty border and a non-opaque flag.
   */
  protected void installCheckBoxMenuItem(final UIDefaults defaults, final ColorPalette p) {
    installBorderedComponent(defaults, p, "CheckBoxMenuItem");
  }

  protected void installComboBox(final UIDefaults defaults, final ColorPalette p) {
    installTextComponent(defaults, p, "ComboBox");
    // The array is empty, so this adds no keys; every ComboBox key comes from
    // installTextComponent.
    putAllPrefixed(defaults, "ComboBox", new Object[] {
    });
  }

  protected void installEditorPane(final UIDefaults defaults, final ColorPalette p) {
    installTextComponent(defaults, p, "EditorPane");
  }

  protected void installFilterList(final UIDefaults defaults, final ColorPalette p) {
    // Only foreground and background are set, with no generic component keys.
    putAllPrefixed(defaults, "FilterList", new Object[] {
      ".foreground", p.foreground(),
      ".background", p.background()
    });
  }

  /**
   * Does nothing here. installDefaults calls it, so an override in a subclass takes effect.
   */
  protected void installSpare(final UIDefaults defaults, final ColorPalette p) {
  }

  protected void installFormattedTextField(final UIDefaults defaults, final ColorPalette p) {
    // This border is put after installTextComponent's emptyBorder and replaces it, giving a
    // 2-pixel left inset.
    installTextComponent(defaults, p, "FormattedTextField");
    putAllPrefixed(defaults, "FormattedTextField", new Object[] {
      ".border", new BorderUIResource(BorderFactory.createEmptyBorder(0, 2, 0, 0))
    });
  }

  protected void installGraphicPanel(final UIDefaults defaults, final ColorPalette p) {
    // The gradient runs from fully transparent black to black at alpha 100. Neither end depends on
    // the palette.
    defaults.put("GraphicPanel.gradientBegin", new ColorUIResource(new Color(0, 0, 0, 0)));
    defaults.put("GraphicPanel.gradientEnd", new ColorUIResource(new Color(0, 0, 0, 100)));
  }

  protected void installHotKeyPopup(final UIDefaults defaults, final ColorPalette p) {
    // Darker background than ordinary controls: the palette's darkest shade.
    putAllPrefixed(defaults, "HotKeyPopup", new Object[] {
      ".foreground", p.foreground(),
      ".background", p.darkest()
    });
  }

  protected void installHotKeyRenderer(final UIDefaults defaults, final ColorPalette p) {
    defaults.put("HotKeyRenderer.background", p.plainBackground());
  }

  protected void installHtmlLink(UIDefaults defaults, ColorPalette p) {
    // A plain Color rather than a ColorUIResource, and independent of the palette.
    defaults.put("HtmlLink.foreground", Color.BLUE);
  }

  protected void installLabel(UIDefaults defaults, ColorPalette p) {
    installComponent(defaults, p, "Label");
  }

  protected void installList(final UIDefaults defaults, final ColorPalette p) {
    // installBackgroundOnly runs after installComponent so that List.background ends as
    // plainBackground instead of the palette background.
    installComponent(defaults, p, "List");
    installBackgroundOnly(defaults, p, "List");
    putAllPrefixed(defaults, "List", new Object[] {
      ".focusSelectedCellHighlightBorder", lineBorder,
      ".focusCellHighlightBorder", lineBorder,
      ".cellRenderer", cellRendererPlaceholder
    });
  }

  protected void installListItemHeader(final UIDefaults defaults, final ColorPalette p) {
    // installComponent writes the secondary background first; the put below replaces it with the
    // primary palette's background, whatever p is.
    installComponent(defaults, p, "ListItemHeader");
    putAllPrefixed(defaults, "ListItemHeader", new Object[] {
      ".background", primaryPalette().background()
    });
  }

  protected void installMenu(UIDefaults defaults, final ColorPalette p) {
    // The menu methods that follow share installBorderedComponent.
    installBorderedComponent(defaults, p, "Menu");
  }

  protected void installMenuBar(final UIDefaults defaults, final ColorPalette p) {
    installBorderedComponent(defaults, p, "MenuBar");
  }

  protected void installMenuItem(final UIDefaults defaults, final ColorPalette p) {
    installBorderedComponent(defaults, p, "MenuItem");
  }

  protected void installMessageDialog(UIDefaults defaults, final ColorPalette p) {
    // The gradient runs from the palette's darkest shade to its lighter shade.
    defaults.put("MessageDialog.gradientBegin", p.darkest());
    defaults.put("MessageDialog.gradientEnd", p.lighter());
  }

  protected void installOptionPane(UIDefaults defaults, final ColorPalette p) {
    installComponent(defaults, p, "OptionPane");
    // messageFont repeats the value installComponent already wrote; messageForeground is specific
    // to option panes.
    putAllPrefixed(defaults, "OptionPane", new Object[] {
      ".messageForeground", p.foreground(),
      ".messageFont", p.font()
    });
  }

  protected void installPanel(UIDefaults defaults, final ColorPalette p) {
    installComponent(defaults, p, "Panel");
  }

  protected void installPasswordField(UIDefaults defaults, final ColorPalette p) {
    // As for the text field, a 2-pixel left empty border replaces emptyBorder.
    installTextComponent(defaults, p, "PasswordField");
    putAllPrefixed(defaults, "PasswordField", new Object[] {
      ".border", new BorderUIResource(BorderFactory.createEmptyBorder(0, 2, 0, 0))
    });
  }

  protected void installPopupMenu(final UIDefaults defaults, final ColorPalette p) {
    installBorderedComponent(defaults, p, "PopupMenu");
    // The direct put runs after installBorderedComponent and replaces its 2-pixel empty border
    // with a one-pixel line in the palette's lighter shade.
    defaults.put("PopupMenu.border", new BorderUIResource(BorderFactory.createLineBorder(p.lighter())));
  }

  protected void installProgressBar(final UIDefaults defaults, final ColorPalette p) {
    installComponent(defaults, p, "ProgressBar");
    // Fixed colours, independent of the palette: dark grey foreground and selection foreground,
    // and an orange selection background.
    putAllPrefixed(defaults, "ProgressBar", new Object[] {
      ".selectionForeground", new ColorUIResource(Color.DARK_GRAY),
      ".foreground", new ColorUIResource(Color.DARK_GRAY),
      ".selectionBackground", new ColorUIResource(Color.ORANGE),
      ".border", emptyBorder,
    });
  }

  protected void installRadioButton(UIDefaults defaults, final ColorPalette p) {
    installComponent(defaults, p, "RadioButton");
    defaults.put("RadioButton.icon", new LauncherRadioButtonUI().getDefaultIcon());
    // UIDefaults.put with null removes the key, undoing RadioButton.background from
    // installComponent just above.
    defaults.put("RadioButton.background", null);
  }

  protected void installRadioButtonMenuItem(UIDefaults defaults, final ColorPalette p) {
    installBorderedComponent(defaults, p, "RadioButtonMenuItem");
  }

  protected void installSectionHeader(UIDefaults defaults, final ColorPalette p) {
    // No generic component keys are installed for section headers; only these colours and the
    // gradient below.
    putAllPrefixed(defaults, "SectionHeader", new Object[] {
      ".foreground", p.foreground(),
      ".background", p.background()
    });
    defaults.put("SectionHeader.gradientBegin", p.background());
    // The gradient runs from the palette background to its accent colour.
    defaults.put("SectionHeader.gradientEnd", p.accent());
  }

  protected void installScrollBar(final UIDefaults defaults, final ColorPalette p) {
    installComponent(defaults, p, "ScrollBar");
    putAllPrefixed(defaults, "ScrollBar", new Object[] {
      ".border", emptyBorder,
      ".width", new Integer(14)
    });
  }

  protected void installScrollPane(final UIDefaults defaults, final ColorPalette p) {
    installComponent(defaults, p, "ScrollPane");
    // Both the pane and its viewport get the shared empty border, so no frame is drawn round
    // scrolled content.
    defaults.put("ScrollPane.border", emptyBorder);
    defaults.put("ScrollPane.viewportBorder", emptyBorder);
  }

  protected void installSeparator(final UIDefaults defaults, final ColorPalette p) {
    installBorderedComponent(defaults, p, "Separator");
    // This replaces Separator.foreground that installComponent set, using the palette's dedicated
    // separator colour.
    putAllPrefixed(defaults, "Separator", new Object[] {
      ".foreground", p.separatorForeground()
    });
  }

  protected void installSlider(final UIDefaults defaults, final ColorPalette p) {
    installComponent(defaults, p, "Slider");
    // The null value removes Slider.background.
    putAllPrefixed(defaults, "Slider", new Object[] {
      ".background", null
    });
  }

  protected void installSmallToolBarButton(UIDefaults defaults, final ColorPalette p) {
    installComponent(defaults, p, "SmallToolBarButton");
    // The four shade keys expose the palette's gradient steps, from lightest to darkest, for
    // custom painting of the button.
    putAllPrefixed(defaults, "SmallToolBarButton", new Object[] {
      ".border", emptyBorder,
      ".rollover", Boolean.TRUE,
      ".lightest", p.lightest(),
      ".lighter", p.lighter(),
      ".darker", p.darker(),
      ".darkest", p.darkest()
    });
  }

  protected void installSplitPane(UIDefaults defaults, final ColorPalette p) {
    installComponent(defaults, p, "SplitPane");
    // Divider and one-touch buttons are both 11 pixels, with the buttons offset 2 pixels and not
    // centred.
    putAllPrefixed(defaults, "SplitPane", new Object[] {
      ".border", emptyBorder,
      ".dividerSize", new Integer(11),
      ".centerOneTouchButtons", Boolean.FALSE,
      ".oneTouchButtonSize", new Integer(11),
      ".oneTouchButtonOffset", new Integer(2)
    });
  }

  protected void installSpinner(UIDefaults defaults, final ColorPalette p) {
    installTextComponent(defaults, p, "Spinner");
    // Text defaults first, then the arrow buttons lose their border and the editor border is not
    // painted.
    putAllPrefixed(defaults, "Spinner", new Object[] {
      ".arrowButtonBorder", emptyBorder,
      ".editorBorderPainted", Boolean.FALSE
    });
  }

  protected void installTabbedPane(UIDefaults defaults, final ColorPalette p) {
    installComponent(defaults, p, "TabbedPane");
    // Values come straight from primaryPalette() and secondaryPalette(), so p only affects the
    // generic TabbedPane keys that this list does not replace.
    putAllPrefixed(defaults, "TabbedPane", new Object[] {
      ".contentAreaColor", primaryPalette().background(),
      ".tabAreaBackground", primaryPalette().selectionBackground(),
      ".selected", primaryPalette().focusColor(),
      ".focusSelectedCellHighlightBorder", secondaryPalette().focusColor(),
      ".unselectedBackground", primaryPalette().background(),
      ".light", secondaryPalette().lightShade(),
      ".shadow", primaryPalette().background(),
      ".highlight", secondaryPalette().background(),
      ".selectedForeground", secondaryPalette().inputForeground(),
      ".foreground", secondaryPalette().inputBackground(),
      ".tabAreaInsets", new Insets(0, 0, 0, 0),
      ".contentBorderInsets", new Insets(0, 0, 0, 0),
      ".disabledForeground", primaryPalette().disabledForeground(),
      ".disabledSelectedForeground", primaryPalette().disabledForeground()
    });
  }

  protected void installTable(UIDefaults defaults, final ColorPalette p) {
    installComponent(defaults, p, "Table");
    // As with lists, plainBackground replaces the palette background that installComponent set.
    installBackgroundOnly(defaults, p, "Table");
    putAllPrefixed(defaults, "Table", new Object[] {
      ".scrollPaneBorder", emptyBorder,
      ".focusCellHighlightBorder", lineBorder,
      ".focusSelectedCellHighlightBorder", lineBorder,
      ".gridColor", new ColorUIResource(128, 130, 133)
    });
  }

  protected void installTableHeader(final UIDefaults defaults, final ColorPalette p) {
    installComponent(defaults, p, "TableHeader");
    // The null value removes TableHeader.cellBorder. The background is the palette background
    // passed through ColorUtils.scale with factor 0.95.
    putAllPrefixed(defaults, "TableHeader", new Object[] {
      ".cellBorder", null,
      ".background", new ColorUIResource(ColorUtils.scale(p.background(), 0.95f))
    });

    // The unscaled palette background is kept under a separate key, next to the scaled
    // TableHeader.background.
    defaults.put("TableHeader.customTableHeaderBackground", p.background());
  }

  protected void installTextArea(UIDefaults defaults, final ColorPalette p) {
    installTextComponent(defaults, p, "TextArea");
  }

  protected void installTextField(UIDefaults defaults, final ColorPalette p) {
    installTextComponent(defaults, p, "TextField");
    putAllPrefixed(defaults, "TextField", new Object[] {
      ".border", new BorderUIResource(BorderFactory.createEmptyBorder(0, 2, 0, 0))
    });
  }

  protected void installTextPane(UIDefaults defaults, final ColorPalette p) {
    installTextComponent(defaults, p, "TextPane");
  }

  protected void installToggleButton(UIDefaults defaults, final ColorPalette p) {
    installComponent(defaults, p, "ToggleButton");
  }

  protected void installToolBar(UIDefaults defaults, final ColorPalette p) {
    installComponent(defaults, p, "ToolBar");
    // ChartMenu.background is written here from the same palette as the toolbar, which is the
    // primary palette during installDefaults.
    putAllPrefixed(defaults, "ToolBar", new Object[] {
      ".border", emptyBorder
    });
    defaults.put("ChartMenu.background", p.background());
  }

  protected void installToolBarButton(UIDefaults defaults, final ColorPalette p) {
    installComponent(defaults, p, "ToolBarButton");
    // This 3-pixel border is a plain Border, not a UIResource. It replaces the Button border that
    // copyDefaults put under ToolBarButton.border.
    putAllPrefixed(defaults, "ToolBarButton", new Object[] {
      ".border", BorderFactory.createEmptyBorder(3, 3, 3, 3),
      ".rollover", Boolean.TRUE,
      ".lightest", p.lightest(),
      ".lighter", p.lighter(),
      ".darker", p.darker(),
      ".darkest", p.darkest()
    });

    // The ChartMenu gradient runs from lighter to darker. It is set here, and ChartMenu.background
    // in installToolBar.
    defaults.put("ChartMenu.gradientBegin", p.lighter());
    defaults.put("ChartMenu.gradientEnd", p.darker());
  }

  protected void installToolTip(UIDefaults defaults, final ColorPalette p) {
    installComponent(defaults, p, "ToolTip");
    // The border is a one-pixel line in the lightest shade around 2 pixels of padding.
    putAllPrefixed(defaults, "ToolTip", new Object[] {
      ".background", p.darkest(),
      ".foreground", p.foreground(),
      ".border", BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(p.lightest()),
          BorderFactory.createEmptyBorder(2, 2, 2, 2))
    });
  }

  protected void installTraderDashboard(UIDefaults defaults, final ColorPalette p) {
    // Fixed dashboard colours: amber for no change, red for an up tick, green for the account.
    defaults.put("TraderDashboard.noChange", new ColorUIResource(160, 120, 15));
    defaults.put("TraderDashboard.upTick", new ColorUIResource(204, 0, 0));
    defaults.put("TraderDashboard.account", new ColorUIResource(0, 150, 0));
  }

  protected void installViewport(final UIDefaults defaults, final ColorPalette p) {
    installComponent(defaults, p, "Viewport");
    // The viewport gets plainBackground, matching lists, tables and trees.
    installBackgroundOnly(defaults, p, "Viewport");
  }

  protected void installTree(UIDefaults defaults, final ColorPalette p) {
    installComponent(defaults, p, "Tree");
    installBackgroundOnly(defaults, p, "Tree");
    // Tree selection colours come from the palette, and the connecting lines (hash) use the text
    // foreground.
    putAllPrefixed(defaults, "Tree", new Object[] {
      ".textForeground", p.foreground(),
      ".selectionForeground", p.selectionForeground(),
      ".selectionBackground", p.selectionBackground(),
      ".selectionBorderColor", p.focusColor(),
      ".hash", p.foreground()
    });

    // Set with a direct put after the prefixed batch; it uses plainBackground, as the tree
    // background does.
    defaults.put("Tree.textBackground", p.plainBackground());
  }

  protected void installInternalFrame(final UIDefaults defaults, final ColorPalette p) {
    installFrameComponent(defaults, p, "InternalFrame");

    // installFrameComponent on the line above stores an empty string under this key, so unless a
    // subclass changes that, appleLike is false here; the icon methods ignore it either way.
    boolean appleLike = "apple".equals(defaults.getString("InternalFrame.titleStyle"));

    putAllPrefixed(defaults, "InternalFrame", new Object[] {
      ".border", new BorderUIResource(BorderFactory.createLineBorder(Color.BLACK)),
      ".maximizeIcon", maximizeIcon(appleLike).toIcon(),
      ".minimizeIcon", minimizeIcon(appleLike).toIcon(),
      ".iconifyIcon", iconifyIcon(appleLike).toIcon(),
      ".closeIcon", closeIcon(appleLike).toIcon(),
      ".paletteCloseIcon", closeIcon(appleLike).toIcon(),
    });
  }

  protected void installInternalFrameTitlePane(UIDefaults defaults, final ColorPalette p) {
    installComponent(defaults, p, "InternalFrameTitlePane");
    // All three title-pane buttons are marked non-opaque.
    putAllPrefixed(defaults, "InternalFrameTitlePane", new Object[] {
      ".iconifyButtonOpacity", Boolean.FALSE,
      ".maximizeButtonOpacity", Boolean.FALSE,
      ".closeButtonOpacity", Boolean.FALSE
    });
  }

  protected void installRootPane(final UIDefaults defaults, final ColorPalette p) {
    installFrameComponent(defaults, p, "RootPane");
    // Border colours read primaryPalette() directly. The three icons are stored as LauncherImages
    // constants, unlike the internal-frame icons, which go through toIcon().
    defaults.put("RootPane.selectedBorderColor", primaryPalette().accent());
    defaults.put("RootPane.unselectedBorderColor", primaryPalette().plainBackground());
    defaults.put("RootPane.pushInIcon", LauncherImages.PUSH_IN_ICON);
    defaults.put("RootPane.pushOutIcon", LauncherImages.PUSH_OUT_ICON);
    defaults.put("RootPane.helpShortcutIcon", LauncherImages.HELP_SHORTCUT);
  }

  protected void installRoundedCorner(UIDefaults defaults, final ColorPalette p) {
    installComponent(defaults, p, "RoundedCorner");
  }

  protected void installSpeedPanel(UIDefaults defaults, final ColorPalette p) {
    installComponent(defaults, p, "SpeedPanel");
  }

  protected void installCommon(final UIDefaults defaults) {
    // The factory receives this instance, so it sees the palettes and overlay colours of the
    // defaults being installed.
    FocusEffectFactory factory = new FocusEffectFactory(this);

    defaults.putDefaults(new Object[] {
      "TitledBorder.titleColor", secondaryPalette().foreground(),
      "FloatingFocus.effectFactory", factory,
      "Feature.disabledFadeColor", translucentOverlay,
      "Feature.disabledLowContrastBackground", disabledLowContrast,
      "Feature.disabledHighContrastBackground", disabledHighContrast
    });
  }

  protected void installNothing(final UIDefaults defaults) {
  }

  protected void installComponent(final UIDefaults defaults, final ColorPalette p, final String name) {
    // Writes the shared key set for component name. For example, with name "Label", ".font"
    // becomes Label.font. The null gradient removes any Name.gradient key, and ".pallet" stores
    // the palette object itself so UI code can read more shades.
    putAllPrefixed(defaults, name, new Object[] {
      ".foreground", p.foreground(),
      ".background", p.background(),
      ".selectionForeground", p.selectionForeground(),
      ".selectionBackground", p.selectionBackground(),
      ".disabledForeground", p.disabledForeground(),
      ".disabledBackground", p.disabledBackground(),
      ".disabledText", p.disabledForeground(),
      ".light", p.lightest(),
      ".highlight", p.lighter(),
      ".shadow", p.darker(),
      ".darkShadow", p.darkest(),
      ".focus", p.focusColor(),
      ".select", p.lighter(),
      ".font", p.font(),
      ".font.bold", p.boldFont(),
      ".acceleratorFont", p.font(),
      ".messageFont", p.font(),
      ".buttonFont", p.font(),
      ".gradient", null,
      ".pallet", p
    });
  }

  protected void installTextComponent(final UIDefaults defaults, final ColorPalette p, final String name) {
    // The generic keys go in first, and the batch below replaces foreground, background and the
    // disabled pair with input colours. The inactive pair keeps the ordinary disabled colours.
    installComponent(defaults, p, name);

    putAllPrefixed(defaults, name, new Object[] {
      ".border", emptyBorder,
      ".foreground", p.inputForeground(),
      ".background", p.inputBackground(),
      ".caretForeground", p.inputForeground(),
      ".inactiveForeground", p.disabledForeground(),
      ".inactiveBackground", p.disabledBackground(),
      ".disabledForeground", p.inputDisabledForeground(),
      ".disabledBackground", p.inputDisabledBackground()
    });
  }

  /**
   * Installs the component defaults plus a small empty border and a non-opaque flag.
   */
  protected void installBorderedComponent(final UIDefaults defaults, final ColorPalette p, final String name) {
    // A new 2-pixel empty border is created on each call, so each component family gets its own
    // border object.
    installComponent(defaults, p, name);

    putAllPrefixed(defaults, name, new Object[] {
      ".border", new BorderUIResource(BorderFactory.createEmptyBorder(2, 2, 2, 2)),
      ".opaque", Boolean.FALSE
    });
  }

  protected void installFrameComponent(final UIDefaults defaults, final ColorPalette p, final String name) {
    // Title colours always come from the secondary palette, even though installDefaults passes the
    // primary palette for frames. titleStyle is an empty string, which installInternalFrame reads
    // back.
    installComponent(defaults, p, name);

    putAllPrefixed(defaults, name, new Object[] {
      ".titleBackground", secondaryPalette().background(),
      ".titleBackgroundLight", secondaryPalette().disabledBackground(),
      ".titleForeground", secondaryPalette().foreground(),
      ".unselectedTitleBackground", secondaryPalette().background(),
      ".titleStyle", "",
      ".unselectedTitleForeground", secondaryPalette().unselectedTitleForeground()
    });

  }

  protected void installBackgroundOnly(final UIDefaults defaults, final ColorPalette p, String name) {
    // Writes only Name.background, as plainBackground. Callers invoke it after installComponent so
    // that this value wins.
    putAllPrefixed(defaults, name, new Object[] {
      ".background", p.plainBackground()
    });
  }

  protected void installLoginColors(UIDefaults uidef) {
    // Login-screen values are fixed colours, not taken from the palettes, and are stored as plain
    // Colors.
    uidef.put("ModernSystemblue", new Color(0x06, 0x7b, 0xc4));
    uidef.put("Modern.textPrimaryBlue.foreground", new Color(0, 153, 248));
    uidef.put("Button.renderButtonOutline", Boolean.FALSE);
    uidef.put("LoginButtonpaper.background", new Color(216, 18, 34));
    uidef.put("LoginButtonlive.background", new Color(0, 152, 247));

    final int state = StateFlags.value();

    uidef.put("LoginInput.borderColor", new Color(102, 102, 102));
    uidef.put("LoginInputhintText.foreground", new Color(136, 136, 136));
    uidef.put("ModernLink.foreground", new Color(10, 120, 190));
    uidef.put("LoginMoreOptionPanel.background", new Color(20, 19, 25));
    uidef.put("LoginMoreOptionPanelPaper.background", new Color(72, 23, 31));
    uidef.put("LoginLanguageSelection.background", new Color(85, 84, 84));
    uidef.put("LoginLanguageSelectionSelected.background", new Color(60, 98, 118));

    uidef.put("LoginToggleButton.background", new Color(186, 186, 186));
    uidef.put("LoginToggleButtonselected.foreground", Color.BLACK);
    uidef.put("LoginToggleButtonunselected.foreground", new Color(186, 186, 186));

    uidef.put("LoginInput.background", new Color(0, 0, 0, 0));
    uidef.put("LanguageButton.background", new Color(0, 0, 0, 0));
    uidef.put("SimulatedTradingBanner.background", new Color(216, 18, 34));

    uidef.put("LoginAuthenticationScreen.background", new Color(20, 19, 25));

    uidef.put("LoginAuthenticationSMS.foreground", Color.WHITE);
    uidef.put("LoginAuthenticationSMSInstruction.foreground", new Color(204, 204, 204));
    uidef.put("ModernauthenticationSmsHelp.foreground", new Color(204, 204, 204));
    uidef.put("ModernLoginLanguageButton.border", Color.WHITE);
    uidef.put("ModernauthenticationSmsCancelButton.background", new Color(54, 54, 54));

    // White at 16% alpha; the float constructor rounds 0.16 × 255 + 0.5 to an alpha of 41.
    uidef.put("ModernDialogDefaultdivider.foreground", new Color(1.0f, 1.0f, 1.0f, 0.16f));

    uidef.put("ModernsecondaryButton.background", new Color(54, 54, 54));

    uidef.put("ModernButtonDefault.background", new Color(0, 0, 0));
    uidef.put("ModernButtonfocus.highlight", new Color(7, 151, 240));

    uidef.put("ModernsecondaryText.foreground", new Color(204, 204, 204));
    uidef.put("login.foreground", new Color(204, 204, 204));

    uidef.put("ModernsmallButton.background", new Color(54, 54, 54));
    uidef.put("ModerngrayText.foreground03", new Color(136, 146, 136));
    uidef.put("ModernprimaryText.foreground", Color.white);

    uidef.put("ModerngrayText.foreground04", new Color(102, 102, 102));

    uidef.put("ModernButtonoutside.border", new Color(0, 0, 0));

    uidef.put("ModernTextFieldWaterMark.foreground", new Color(172, 172, 172));
    uidef.put("ModernTextField.foreground", Color.WHITE);
    uidef.put("ModernLaucherText.foreground", Color.WHITE);
    uidef.put("ModernTextFieldCursor.foreground", Color.WHITE);

    // This is the key getReadOnlyTextColor looks up first.
    uidef.put("ModernreadOnlyTextArea.foreground", new Color(204, 204, 204));
    uidef.put("ModernlanguageHoverOver.border", new Color(102, 102, 102));

    uidef.put("ModernlanguageButton.border", new Color(183, 186, 186));
    uidef.put("ModernToggleButtonhoverOver.background", new Color(222, 222, 222));

    uidef.put("ModernlanguageBottomPanel.foreground", new Color(186, 186, 186));
    uidef.put("ModernlanguageBottomPanel.border", ColorUtils.ensureTranslucency(new Color(255, 255, 255, 42)));

    uidef.put("ModernLoginTradingMode.foreground", new Color(136, 146, 136));

    uidef.put("ModernonScreenKeyboard.background", new Color(54, 54, 54));

    uidef.put("ModernLogin.foreground", Color.WHITE);
    uidef.put("ModernLogindefaultLive.backgroundimage", LauncherImages.LOGIN_LIVE_BACKGROUND);
    uidef.put("ModernLogindefaultPaper.backgroundimage", LauncherImages.LOGIN_PAPER_BACKGROUND);

    uidef.put("ModernIBLogo", LauncherImages.APP_LOGO);
    // Icons are sized from the display font size at install time. With a size of 12, most icons
    // are 12, the caps-lock icon 16, the language icon 24 and the two logos 36; later font-size
    // changes need a reinstall.
    uidef.put("ModernLoginusernameIcon", LauncherImages.USERNAME_ICON.getIcon(AppContext.getDisplayFontSize()));
    uidef.put("ModernLoginpasswordIcon", LauncherImages.PASSWORD_ICON.getIcon(AppContext.getDisplayFontSize()));

    uidef.put("ModernLoginshowpasswordIcon", LauncherImages.SHOW_PASSWORD_ICON.getIcon(AppContext.getDisplayFontSize()));
    uidef.put("ModernLoginhidepasswordIcon", LauncherImages.HIDE_PASSWORD_ICON.getIcon(AppContext.getDisplayFontSize()));

    uidef.put("ModernlanguageSelectedIcon", LauncherImages.LANGUAGE_SELECTED_ICON.getIcon(AppContext.getDisplayFontSize()));
    uidef.put("ModernMorePanelExpandIcon", LauncherImages.MORE_PANEL_EXPAND_ICON.getIcon(AppContext.getDisplayFontSize()));
    uidef.put("ModernMorePanelCollapseIcon", LauncherImages.MORE_PANEL_COLLAPSE_ICON.getIcon(AppContext.getDisplayFontSize()));

    uidef.put("ModernMorePanelRightExpandIcon", LauncherImages.MORE_PANEL_RIGHT_EXPAND_ICON.getIcon(AppContext.getDisplayFontSize()));
    uidef.put("ModernMorePanelRightCollapseIcon", LauncherImages.MORE_PANEL_RIGHT_COLLAPSE_ICON.getIcon(AppContext.getDisplayFontSize()));

    uidef.put("ModernhelpIcon", LauncherImages.HELP_ICON.getIcon(AppContext.getDisplayFontSize()));
    uidef.put("ModerninfoIcon", LauncherImages.INFO_ICON.getIcon(AppContext.getDisplayFontSize()));
    uidef.put("ModernreadonlyIcon", LauncherImages.READONLY_ICON.getIcon(AppContext.getDisplayFontSize()));

    uidef.put("ModernonScreenKeyboardunselected", LauncherImages.KEYBOARD_UNSELECTED_ICON.getIcon(AppContext.getDisplayFontSize()));
    uidef.put("ModernonScreenKeyboardselected", LauncherImages.KEYBOARD_SELECTED_ICON.getIcon(AppContext.getDisplayFontSize()));

    uidef.put("ModernKeyboardshift", LauncherImages.KEYBOARD_SHIFT_ICON);
    uidef.put("ModernKeyboardspecialChar", LauncherImages.KEYBOARD_SPECIAL_CHAR_ICON);
    uidef.put("ModernLogincaplock", LauncherImages.CAPS_LOCK_ICON.getIcon(AppContext.getDisplayFontSize() + 4));

    uidef.put("LoginsearchIcon", LauncherImages.SEARCH_ICON.getIcon(AppContext.getDisplayFontSize()));
    uidef.put("LoginlanguageIcon", LauncherImages.LANGUAGE_ICON.getIcon(AppContext.getDisplayFontSize() * 2));
    uidef.put("LoginprologoIcon", LauncherImages.PRO_LOGO_ICON.getIcon(AppContext.getDisplayFontSize() * 3));
    uidef.put("LoginlitelogoIcon", LauncherImages.LITE_LOGO_ICON.getIcon(AppContext.getDisplayFontSize() * 3));
    uidef.put("LoginibkeyNotificationIcon", LauncherImages.KEY_NOTIFICATION_ICON);

    if (state == 0x00)
      StringUtils.ensureLoaded(new StringUtils[3]);
  }

  protected void copyDefaults(UIDefaults defaults, String source, String target) {
    // Six keys are read from source and written under target. If a source key is absent, get
    // returns null and putDefaults removes the target key. For example, Button.margin is copied to
    // ToolBarButton.margin.
    defaults.putDefaults(new Object[] {
      target + ".defaultButtonFollowsFocus", defaults.get(source + ".defaultButtonFollowsFocus"),
      target + ".border", defaults.get(source + ".border"),
      target + ".focusInputMap", defaults.get(source + ".focusInputMap"),
      target + ".margin", defaults.get(source + ".margin"),
      target + ".textIconGap", defaults.get(source + ".textIconGap"),
      target + ".textShiftOffset", defaults.get(source + ".textShiftOffset")
    });
  }

  protected void putPrefixed(final UIDefaults defaults, final String key, final Object value,
      final String ui) {
    // The key is appended to ui, so key must start with "." to form names like "Button.border".
    defaults.put(ui + key, value);
  }

  /**
   * args alternates keys and values. With a non-zero StateFlags value, the loop prefixes every key
   * slot (0, 2, 4, …), so {".border", b} under "ToolBar" becomes {"ToolBar.border", b}. The
   * caller's array is changed in place, and null values remove their keys.
   */
  protected void putAllPrefixed(final UIDefaults defaults, final String ui, final Object[] args) {
    int state = StateFlags.value();
    int i = 0;
    while (i < args.length) {
      args[i] = ui + args[i];
      i += 2;
      if (state == 0)
        return;
      if (state == 0)
        break;
    }
    defaults.putDefaults(args);
  }

  protected void putPairs(final UIDefaults defaults, final String ui, final Object value,
      final String[] keys) {
    defaults.putDefaults(buildPairs(ui, value, keys));
  }

  /**
   * Unlike putAllPrefixed, ui is appended after each key here. For keys {"a", "b"}, ui ".x" and a
   * zero mask, the result is {"a.x", v, "b.x", v}, twice the length of keys.
   */
  protected Object[] buildPairs(final String ui, final Object value, final String[] keys) {
    int state = StateFlags.mask();
    final Object[] args = new Object[keys.length * 2];
    int i = 0;
    while (i < keys.length) {
      args[i * 2] = keys[i] + ui;
      if (state != 0)
        return args;
      args[i * 2 + 1] = value;
      i++;
      if (state != 0)
        break;
    }
    return args;
  }

  /**
   * Uses underlined links.
   */
  public static void applyLinkStyle(JTextPane textPane) {
    applyLinkStyle(textPane, true);
  }

  public static void applyLinkStyle(JTextPane textPane, boolean underline) {
    int state = StateFlags.value();

    // The colour is read from UIManager at call time; installLoginColors sets it to (10, 120,
    // 190), which gives "#0A78BE".
    Color c = UIManager.getColor("ModernLink.foreground");

    StyleSheet ss = new StyleSheet();
    // The rule is built as "a { color : #RRGGBB", optionally followed by "; text-decoration:
    // none", then closed.
    StringBuilder rule = new StringBuilder("a { color : " + toHtmlColor(c));
    if (state != 0) {
      if (!underline) {
        rule.append("; text-decoration: none ");
      }
      rule.append("; \n }");
      // The rule goes into a new StyleSheet that is added to the document's own sheet. The cast
      // requires the text pane to hold an HTMLDocument.
      ss.addRule(rule.toString());
      ((HTMLDocument) textPane.getDocument()).getStyleSheet().addStyleSheet(ss);
    }
  }

  public static String toHtmlColor(Color c) {
    final int t = StateFlags.value();
    // Shifting left then unsigned right by 8 bits drops the alpha byte. For example, opaque blue
    // 0xFF0000FF becomes 0xFF, printed as "FF".
    String s = Integer.toHexString(c.getRGB() << 8 >>> 8).toUpperCase();
    int k = t;
    // With a non-zero StateFlags value, zeros are added in front until there are six digits, so
    // "FF" becomes "0000FF" and the method returns "#0000FF".
    while (s.length() < 6) {
      s = "0" + s;
      if (k == 0)
        return s;
      if (k == 0)
        break;
    }
    return "#" + s;
  }
}
