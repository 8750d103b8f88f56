/*
 * Static Swing helpers for the trader UI. They build gap components and box, border and flow
 * panels, set size limits, and walk a component tree to recolour, invalidate or find an effective
 * background. They also keep per-component values in AtomicReference client properties, pick
 * parent windows for dialogs, derive cached fonts, paint hint labels over text fields and add
 * listeners only when they are missing. Nearly every helper reads the static guard token set in
 * the static initializer and takes its full path only while that token is non-null. The mutable
 * statics are the lazily built delete button and the font cache, both plain fields with no
 * locking.
 */
package obtator.trader.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.OptionalInt;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;
import javax.swing.text.JTextComponent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.AppContext;
import obtator.jclient.IToFrontAsGroupWindow;
import obtator.jclient.MinimizableWindow;
import obtator.jclient.ParentCapableWindow;
import obtator.jclient.PreferredParentWindow;
import obtator.jtscomponents.ProtectedComponent;
import obtator.jtscomponents.plaf.ColorProvider;
import obtator.jtscomponents.plaf.TextRenderer;
import obtator.jutils.CollectionUtils;
import obtator.jutils.ColorUtils;
import obtator.jutils.StringUtils;

public class UiComponents extends BaseUICommon {

    private static final Logger LOGGER = LogManager.getLogger(UiComponents.class);
    public static final String UI_PROTECTED_KEY = "JTS_COMPONENT_UI_PROTECTED";
    /**
     * Client property name under which protectFont stores its flag and isFontProtected reads it;
     * both use the same literal string rather than this constant.
     */
    public static final String FONT_PROTECTED_KEY = "JTS_COMPONENT_FONT_PROTECTED";

    public static final Dimension DEFAULT_GAP = new Dimension(10, 5);
    public static final Dimension VERTICAL_GAP = new Dimension(0, 3);
    public static final Dimension SMALL_GAP = new Dimension(5, 5);
    public static final Dimension WIDE_GAP = new Dimension(30, 15);
    /**
     * Used only by flattenButton as the button margin.
     */
    public static final Insets NO_MARGIN = new Insets(-1, -1, -1, -1);
    /**
     * Width cap applied by setMaxWidthLimit; the height part of the maximum size is left
     * unchanged.
     */
    public static final int MAX_WIDTH = 5000;
    /**
     * Action map key that bindCancelAction links to the Escape keystroke; binding it again
     * replaces the earlier action.
     */
    public static final String CANCEL_ACTION = "action:cancel";
    /**
     * Light red fill for fields holding invalid input; it is set once in the static initializer.
     */
    public static final Color ERROR_BACKGROUND;
    /**
     * getEffectiveBackground reads a Color under this client property before anything else, so it
     * overrides even an opaque component's own background.
     */
    public static final String REAL_BG_KEY = "realBG";
    /**
     * Never shown; matchButtonSize uses it as a size template. It is created lazily by
     * getDeleteButton.
     */
    private static JButton deleteButton;
    public static final Insets SMALL_MARGIN;
    public static final Insets BUTTON_MARGIN;
    /**
     * Class and method that initJavaFxToolkit looks up by reflection, so no JavaFX type is needed
     * at compile time.
     */
    private static final String FX_PLATFORM_CLASS = "com.sun.javafx.application.PlatformImpl";
    private static final String FX_STARTUP_METHOD = "startup";
    /**
     * Client property keys: any non-null value under them stops setDeepBackground or
     * setDeepForeground at that component, and its whole subtree is skipped.
     */
    public static final String IGNORE_DEEP_BG_KEY = "IgnoreDeepBg";
    public static final String IGNORE_DEEP_FG_KEY = "IgnoreDeepFg";
    private static final boolean ALWAYS_TRUE = true;
    /**
     * Keyed by FontKey(base font, number, flag); withSize passes true with an absolute size and
     * deriveFontOffset passes false with an offset. Entries are never removed.
     */
    private static final HashMap<FontKey, Font> FONT_CACHE;
    // Checked by most helpers; while it is unset they take a reduced path.
    private static String guardToken;

    static {
        // Set first in the static block, so helpers called after class loading take their full
        // paths.
        setGuardToken("XcgfGc");
        ERROR_BACKGROUND = new Color(255, 210, 210);
        SMALL_MARGIN = new Insets(1, 2, 1, 2);
        BUTTON_MARGIN = new Insets(2, 5, 2, 5);
        FONT_CACHE = new HashMap<>();
    }

    /**
     * The look and feel's panel colour; UIManager gives null if the current defaults have no such
     * key.
     */
    public static Color getPanelBackground() {
        return UIManager.getColor("Panel.background");
    }

    /**
     * Protected so subclasses can extend the helper set; callers use the static methods.
     */
    protected UiComponents() {
    }

    /**
     * Built on first use and reused afterwards, so font changes made by matchButtonSize stay on
     * this single instance.
     */
    public static JButton getDeleteButton() {
        if (getGuardToken() != null && deleteButton == null) {
            deleteButton = new JButton("Delete");
        }
        return deleteButton;
    }

    /**
     * While the token is set, walks the tree depth first and colours each parent before its
     * children. Example: a panel holding a label and a nested panel marked IgnoreDeepBg gets the
     * panel and the label recoloured, while the nested panel and everything inside it keep their
     * colours. Non-container components end the descent.
     */
    public static void setDeepBackground(Component component, Color color) {
        if (getGuardToken() == null) {
            if (!(component instanceof JComponent)) {
                return;
            }
        } else {
            if (component instanceof JComponent && ((JComponent) component).getClientProperty("IgnoreDeepBg") != null) {
                return;
            }
            component.setBackground(color);
            if (!(component instanceof Container)) {
                return;
            }
        }
        Component[] children = ((Container) component).getComponents();
        for (Component comp : children) {
            setDeepBackground(comp, color);
            if (getGuardToken() == null) {
                break;
            }
        }
    }

    /**
     * Mirrors setDeepBackground for the foreground colour, using the IgnoreDeepFg marker to prune
     * subtrees.
     */
    public static void setDeepForeground(Component component, Color color) {
        if (getGuardToken() == null) {
            if (!(component instanceof JComponent)) {
                return;
            }
        } else {
            if (component instanceof JComponent && ((JComponent) component).getClientProperty("IgnoreDeepFg") != null) {
                return;
            }
            component.setForeground(color);
            if (!(component instanceof Container)) {
                return;
            }
        }
        Component[] children = ((Container) component).getComponents();
        for (Component comp : children) {
            setDeepForeground(comp, color);
            if (getGuardToken() == null) {
                break;
            }
        }
    }

    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    public static Component createDefaultGap() {
        return Box.createRigidArea(DEFAULT_GAP);
    }

    /**
     * Multiplies the default 10x5 gap. Example: (2, 3) gives a 20x15 rigid area, and (0, 1) gives
     * a vertical-only 0x5 strut.
     */
    public static Component createStrut(int widthMultiplier, int heightMultiplier) {
        return Box.createRigidArea(new Dimension(widthMultiplier * DEFAULT_GAP.width, heightMultiplier * DEFAULT_GAP.height));
    }

    /**
     * The default gap between the items of a panel.
     */
    public static Component createSpacer() {
        return createDefaultGap();
    }

    /**
     * Glue that takes the free room of a box panel.
     */
    public static Component createFiller() {
        return Box.createHorizontalGlue();
    }

    public static Component createVerticalGap() {
        return Box.createRigidArea(VERTICAL_GAP);
    }

    public static Component createWideGap() {
        return Box.createRigidArea(WIDE_GAP);
    }

    public static Component createSmallGap() {
        return Box.createRigidArea(SMALL_GAP);
    }

    /**
     * ProtectedComponent instances always count as protected. Other components count only when
     * their own holder stores the flag; parents are not searched. The identity check with
     * Boolean.TRUE works because protectFont autoboxes true, and autoboxing yields that canonical
     * instance.
     */
    public static boolean isFontProtected(Component component) {
        boolean isProtected = component instanceof ProtectedComponent;
        if (getGuardToken() == null || isProtected) {
            return isProtected;
        }
        return Boolean.TRUE == getRootProperty(component, "JTS_COMPONENT_FONT_PROTECTED");
    }

    public static void protectFont(Component component) {
        setRootProperty(component, "JTS_COMPONENT_FONT_PROTECTED", true);
    }

    /**
     * With the token set, a JComponent holds the value itself and a RootPaneContainer such as a
     * frame or dialog uses its root pane. Any other type is logged and ignored. The value sits
     * inside an AtomicReference stored under the name, and later calls reuse that reference and
     * replace only its contents.
     */
    public static <T> void setRootProperty(Component component, String name, T data) {
        if (component == null) {
            return;
        }
        JComponent rootComp = null;
        boolean isJComponent = component instanceof JComponent;
        if (getGuardToken() != null && isJComponent) {
            rootComp = (JComponent) component;
        } else if (getGuardToken() == null ? isJComponent : component instanceof RootPaneContainer) {
            rootComp = ((RootPaneContainer) component).getRootPane();
        } else {
            LOGGER.warn("Cannot set component property: Incompatible component: expected JComponent/RootPaneContainer; current type: " + component.getClass() + " (property: " + name + " with value: " + data.toString() + ")");
        }
        AtomicReference<T> container;
        if (getGuardToken() == null) {
            // Without a token the root component itself is taken as the holder.
            container = (AtomicReference<T>) (Object) rootComp;
        } else {
            if (rootComp == null) {
                return;
            }
            // Anything other than an AtomicReference already stored under this name fails the
            // cast.
            container = (AtomicReference<T>) rootComp.getClientProperty(name);
            if (container == null) {
                container = new AtomicReference<>();
                rootComp.putClientProperty(name, container);
            }
        }
        container.set(data);
    }

    public static <T> T getRootProperty(Component component, String name) {
        return (T) findRootProperty(component, name, false);
    }

    /**
     * With bubble set, climbs getParent until some holder returns a non-null value or the chain
     * ends. Example: after protectFont(frame) the flag sits on the root pane, so a lookup from a
     * button in the content pane climbs through the content and layered panes and finds it there.
     * A stored null cannot be told apart from an absent entry.
     */
    public static <T> T findRootProperty(Component component, String name, boolean bubble) {
        Object data;
        if (getGuardToken() == null) {
            data = component;
        } else {
            if (component == null) {
                return null;
            }
            data = readRootProperty(component, name);
        }
        if (!bubble || getGuardToken() == null || data != null) {
            return (T) data;
        }
        return (T) findRootProperty(component.getParent(), name, bubble);
    }

    /**
     * Resolves the holder in the same way as setRootProperty and returns null when there is no
     * holder, no entry or an empty reference.
     */
    private static <T> T readRootProperty(Component component, String name) {
        JComponent rootComp = null;
        boolean isJComponent = component instanceof JComponent;
        if (getGuardToken() != null && isJComponent) {
            rootComp = (JComponent) component;
        } else if (getGuardToken() == null ? isJComponent : component instanceof RootPaneContainer) {
            rootComp = ((RootPaneContainer) component).getRootPane();
        }
        AtomicReference<T> container;
        if (getGuardToken() == null) {
            // Without a token the root component itself is taken as the holder.
            container = (AtomicReference<T>) (Object) rootComp;
        } else {
            container = rootComp == null ? null : (AtomicReference<T>) rootComp.getClientProperty(name);
            if (container == null) {
                return null;
            }
        }
        return container.get();
    }

    /**
     * Returns base unchanged for null or an equal size. Otherwise it builds a font from the base's
     * name and style only, so other attributes of base do not carry over. The result is cached, so
     * repeated calls give the same Font object.
     */
    public static Font withSize(Font base, int size) {
        if (getGuardToken() == null || base == null || size == base.getSize()) {
            return base;
        }
        FontKey key = new FontKey(base, size, true);
        Font font2 = FONT_CACHE.get(key);
        if (font2 == null) {
            font2 = new Font(base.getName(), base.getStyle(), size);
            FONT_CACHE.put(key, font2);
        }
        return font2;
    }

    /**
     * Runs two passes: first the widest preferred width, never below minimumWidth, then that width
     * on every component with fixSize pinning minimum and maximum to it. Example: minimum 80 and
     * preferred widths 60 and 95 give all components a fixed width of 95.
     */
    @Deprecated
    public static void setPreferredWidthAtLeast(int minimumWidth, Component... compList) {
        int result = minimumWidth;
        for (Component comp : compList) {
            int prefWidth = comp.getPreferredSize().width;
            if (getGuardToken() == null) {
                break;
            }
            if (prefWidth > result) {
                result = prefWidth;
            }
        }
        for (Component comp2 : compList) {
            Dimension d = comp2.getPreferredSize();
            comp2.setPreferredSize(new Dimension(result, d.height));
            fixSize(comp2);
            if (getGuardToken() == null) {
                return;
            }
        }
    }

    @Deprecated
    public static void fixSizesToPreferred(Component... componentList) {
        for (Component component : componentList) {
            if (getGuardToken() == null) {
                return;
            }
            if (component != null) {
                component.setMinimumSize(component.getPreferredSize());
                component.setMaximumSize(component.getPreferredSize());
            }
        }
    }

    @Deprecated
    public static void bindSizeTo(Component newOne, Component existOne) {
        matchHeights(newOne, existOne);
        newOne.addComponentListener(new SizeSyncListener(newOne, existOne));
    }

    @Deprecated
    public static void matchHeights(Component component, Component... componentList) {
        for (Component component2 : componentList) {
            component2.setSize(new Dimension(component2.getSize().width, component.getSize().height));
            component2.setMaximumSize(new Dimension(component2.getMaximumSize().width, component.getMaximumSize().height));
            component2.setMinimumSize(new Dimension(component2.getMinimumSize().width, component.getMinimumSize().height));
            component2.setPreferredSize(new Dimension(component2.getPreferredSize().width, component.getPreferredSize().height));
            if (getGuardToken() == null) {
                return;
            }
        }
    }

    /**
     * Returns the same component so the call can be chained inside a layout expression.
     */
    public static <T extends JComponent> T setMaxWidthLimit(T component) {
        component.setMaximumSize(new Dimension(MAX_WIDTH, component.getMaximumSize().height));
        return component;
    }

    @Deprecated
    public static void setMaxHeightToPreferred(Component component) {
        component.setMaximumSize(new Dimension(component.getMaximumSize().width, component.getPreferredSize().height));
    }

    @Deprecated
    public static void setMaxWidthToPreferred(Component component) {
        component.setMaximumSize(new Dimension(component.getPreferredSize().width, component.getMaximumSize().height));
    }

    @Deprecated
    public static void fixWidth(Component component) {
        // Pins only the width to the preferred width; the minimum and maximum heights stay as they
        // were.
        component.setMinimumSize(new Dimension(component.getPreferredSize().width, component.getMinimumSize().height));
        component.setMaximumSize(new Dimension(component.getPreferredSize().width, component.getMaximumSize().height));
    }

    @Deprecated
    public static void setMinHeightToPreferred(Component component) {
        // Pins both height bounds to the preferred height, leaving widths as they are.
        component.setMinimumSize(new Dimension(component.getMinimumSize().width, component.getPreferredSize().height));
        setMaxHeightToPreferred(component);
    }

    @Deprecated
    public static void setPreferredWidth(Component component, int width) {
        Dimension size = component.getPreferredSize();
        component.setPreferredSize(new Dimension(width, size.height));
    }

    @Deprecated
    public static void fixSize(Component component) {
        component.setMinimumSize(component.getPreferredSize());
        component.setMaximumSize(component.getPreferredSize());
    }

    @Deprecated
    public static void setPreferredToMinimum(Component... compList) {
        for (Component comp : compList) {
            // Both the preferred and maximum sizes become the minimum size, so a box layout will
            // not grow the component.
            comp.setPreferredSize(comp.getMinimumSize());
            comp.setMaximumSize(comp.getMinimumSize());
            if (getGuardToken() == null) {
                return;
            }
        }
    }

    @Deprecated
    public static void setMinWidth(Component component, int minWidth) {
        Dimension size = component.getMinimumSize();
        component.setMinimumSize(new Dimension(minWidth, size.height));
    }

    @Deprecated
    public static void setMaxWidth(Component component, int maxWidth) {
        Dimension size = component.getMaximumSize();
        component.setMaximumSize(new Dimension(maxWidth, size.height));
    }

    @Deprecated
    public static void setMinHeight(Component component, int minHeight) {
        Dimension size = component.getMinimumSize();
        component.setMinimumSize(new Dimension(size.width, minHeight));
    }

    @Deprecated
    public static void setPreferredHeights(int height, Component... compList) {
        for (Component comp : compList) {
            setPreferredHeight(comp, height);
            if (getGuardToken() == null) {
                return;
            }
        }
    }

    @Deprecated
    public static void setPreferredHeight(Component component, int height) {
        Dimension size = component.getPreferredSize();
        component.setPreferredSize(new Dimension(size.width, height));
    }

    public static JPanel wrapInFlowPanel(Component component, int hgap, int vgap, int alignment) {
        return wrapInFlowPanelOpaque(component, hgap, vgap, alignment, true);
    }

    public static JPanel wrapInFlowPanelOpaque(Component component, int hgap, int vgap, int alignment, boolean opaque) {
        // alignment is a FlowLayout constant; the wrapped component keeps its preferred size
        // inside the panel.
        JPanel panel = new JPanel(new FlowLayout(alignment, hgap, vgap));
        panel.add(component);
        panel.setOpaque(opaque);
        return panel;
    }

    @Deprecated
    public static void matchButtonSize(JButton button) {
        button.setMargin(SMALL_MARGIN);
        JButton deleteButton2 = getDeleteButton();
        deleteButton2.setFont(button.getFont());
        if (getGuardToken() == null) {
            if (button.getMinimumSize().width < deleteButton2.getPreferredSize().width) {
                button.setPreferredSize(new Dimension(button.getPreferredSize().width, deleteButton2.getPreferredSize().height));
            }
            return;
        }
        if (button.getMinimumSize().width < deleteButton2.getPreferredSize().width) {
            button.setMinimumSize(new Dimension(deleteButton2.getMinimumSize().width, button.getMinimumSize().height));
        }
        if (button.getPreferredSize().width < deleteButton2.getPreferredSize().width) {
            button.setPreferredSize(new Dimension(deleteButton2.getPreferredSize().width, button.getPreferredSize().height));
        }
        if (button.getMinimumSize().height < deleteButton2.getPreferredSize().height) {
            button.setMinimumSize(new Dimension(button.getMinimumSize().width, deleteButton2.getMinimumSize().height));
        }
        if (button.getPreferredSize().height < deleteButton2.getPreferredSize().height) {
            button.setPreferredSize(new Dimension(button.getPreferredSize().width, deleteButton2.getPreferredSize().height));
        }
    }

    public static void bindCancelAction(RootPaneContainer container, ActionListener actionListener) {
        // The action is registered on the root pane so every component in the window shares it.
        container.getRootPane().getActionMap().put(CANCEL_ACTION, new CancelActionAdapter(actionListener));
        // Input map 2 is WHEN_IN_FOCUSED_WINDOW and key code 27 is Escape, so Escape fires the
        // action wherever focus sits inside the window.
        container.getRootPane().getInputMap(2).put(KeyStroke.getKeyStroke(27, 0), CANCEL_ACTION);
    }

    public static void bindCloseAction(RootPaneContainer container, ActionListener actionListener) {
        // Shares the Escape binding with bindCancelAction, so whichever of the two runs last sets
        // the action.
        bindCancelAction(container, actionListener);
    }

    public static Window getOwnerWindow(Component component) {
        return findParentWindow(component, BaseUICommon.WindowType.DONT_CHANGE_PARENT);
    }

    /**
     * With the token set, takes the component itself if it is a Window, or else its nearest Window
     * ancestor, which may be null. A group window with an internal frame is swapped for the window
     * holding that frame. FIND_BETTER_PARENT then searches all windows unless the parent is a
     * PreferredParentWindow. The result does not depend on isAlwaysOnTop, which only changes the
     * log lines.
     */
    public static Window findParentWindow(Component component, BaseUICommon.WindowType windowType) {
        Window parent;
        if (getGuardToken() == null || component instanceof Window) {
            parent = (Window) component;
        } else {
            parent = (Window) SwingUtilities.getAncestorOfClass(Window.class, component);
        }
        if (getGuardToken() != null && parent instanceof IToFrontAsGroupWindow) {
            IToFrontAsGroupWindow itog = (IToFrontAsGroupWindow) parent;
            if (itog.internalFrame() != null) {
                parent = (Window) SwingUtilities.getAncestorOfClass(Window.class, (Component) itog.internalFrame());
            }
        } else if (parent != null) {
            LOGGER.info("Parent for Dialog does not implement IToFrontAsGroupWindow, isAlwaysOnTop: " + parent.isAlwaysOnTop() + " parent: " + parent);
        }
        if (windowType == BaseUICommon.WindowType.FIND_BETTER_PARENT && getGuardToken() != null
                && !(parent instanceof PreferredParentWindow)) {
            parent = findVisibleParentWindow(parent);
        }
        if (getGuardToken() == null || parent != null) {
            if (getGuardToken() == null || parent.isAlwaysOnTop() || windowType == BaseUICommon.WindowType.TOOLTIP_ONLY) {
                return parent;
            }
            LOGGER.info("Parent for Dialog is not isAlwaysOnTop: " + parent);
            return parent;
        }
        return parent;
    }

    /**
     * Scans Window.getWindows in its own order, skipping hidden windows and CommonWindow
     * instances. A candidate is a parent-capable window that is always-on-top or modal, or a
     * minimizable window that is always-on-top and not minimized. The first candidate with no
     * owned window showing is returned; if none qualifies, the given parent comes back unchanged.
     */
    private static Window findVisibleParentWindow(Window parent) {
        Window retval = parent;
        for (Window wnd : Window.getWindows()) {
            if (getGuardToken() == null) {
                break;
            }
            if (!wnd.isShowing() || wnd instanceof CommonWindow) {
                continue;
            }
            boolean isCandidate = wnd instanceof ParentCapableWindow && ((ParentCapableWindow) wnd).canBeParent()
                    && (wnd.isAlwaysOnTop() || ((ParentCapableWindow) wnd).isModal());
            if (!isCandidate) {
                isCandidate = wnd instanceof MinimizableWindow && wnd.isAlwaysOnTop()
                        && !((MinimizableWindow) wnd).isMinimized();
            }
            if (!isCandidate) {
                continue;
            }
            // A candidate is only taken while none of its owned windows is showing.
            boolean hasShowing = false;
            Window[] ownedWindows = wnd.getOwnedWindows();
            if (ownedWindows != null) {
                for (Window ownedWindow : ownedWindows) {
                    if (ownedWindow.isShowing()) {
                        hasShowing = true;
                        break;
                    }
                }
            }
            if (!hasShowing) {
                retval = wnd;
                break;
            }
        }
        return retval;
    }

    public static JPanel createBoxPanel(int axis) {
        JPanel result = new JPanel();
        result.setLayout(new BoxLayout(result, axis));
        return result;
    }

    /**
     * A null array gives an empty panel, and null entries are skipped while the others keep their
     * order.
     */
    public static JPanel createBoxPanelWith(int axis, Component... components) {
        JPanel panel = createBoxPanel(axis);
        if (getGuardToken() == null || components != null) {
            for (Component widget : components) {
                if (getGuardToken() == null) {
                    break;
                }
                if (widget != null) {
                    panel.add(widget);
                }
            }
        }
        return panel;
    }

    public static JPanel createVerticalPanel(Component... components) {
        return createVerticalPanelWith(components);
    }

    public static JPanel createHorizontalPanel(Component... components) {
        return createHorizontalPanelWith(components);
    }

    public static JPanel createVerticalPanel() {
        // Axis 1 is BoxLayout.Y_AXIS; createHorizontalPanel passes 0, which is X_AXIS.
        return createBoxPanel(1);
    }

    public static JPanel createVerticalPanelWith(Component... components) {
        return createBoxPanelWith(1, components);
    }

    public static JPanel createHorizontalPanel() {
        return createBoxPanel(0);
    }

    public static JPanel createHorizontalPanelWith(Component... components) {
        return createBoxPanelWith(0, components);
    }

    public static JPanel createTransparentBoxPanel(int axis, Component... children) {
        JPanel vpanel = createBoxPanelWith(axis, children);
        vpanel.setOpaque(false);
        return vpanel;
    }

    public static JPanel createBorderPanel(Component component, String position) {
        return createBorderPanel(component, position, false);
    }

    /**
     * position is a BorderLayout constraint such as BorderLayout.CENTER; the panel stays opaque
     * unless transparent is true.
     */
    public static JPanel createBorderPanel(Component component, String position, boolean transparent) {
        JPanel panel = new JPanel(new BorderLayout());
        if (getGuardToken() == null) {
            return panel;
        }
        panel.add(component, position);
        if (transparent) {
            panel.setOpaque(false);
        }
        return panel;
    }

    public static void flattenButton(AbstractButton button) {
        // The button keeps only its icon and text: no fill, focus ring or border is painted.
        button.setMargin(NO_MARGIN);
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);
        button.setBorderPainted(false);
    }

    /**
     * Checks in order: a Color stored under realBG, the component's own background if it is
     * opaque, a ColorProvider's colour, then the same checks on the parent. Example: a non-opaque
     * label in an opaque white panel resolves to white. The result is null when the top of the
     * chain is reached with no match.
     */
    public static Color getEffectiveBackground(Component component) {
        if (getGuardToken() == null) {
            return getEffectiveBackground(component.getParent());
        }
        if (component instanceof JComponent) {
            Object obj = ((JComponent) component).getClientProperty("realBG");
            if (obj instanceof Color) {
                return (Color) obj;
            }
        }
        if (component.isOpaque() && component.getBackground() != null) {
            return component.getBackground();
        }
        if (component instanceof ColorProvider && ((ColorProvider) component).getBackgroundColor() != null) {
            return ((ColorProvider) component).getBackgroundColor();
        }
        if (component.getParent() == null) {
            return null;
        }
        return getEffectiveBackground(component.getParent());
    }

    /**
     * Keeps the foreground when both colours are look-and-feel or system colours, or when
     * ColorUtils finds them not similar; otherwise it returns the inverted foreground.
     */
    public static Color getReadableForeground(Component component) {
        Color fgCol = component.getForeground();
        Color bgBas = getEffectiveBackground(component);
        if (getGuardToken() == null) {
            return bgBas;
        }
        if (isSystemOrUiColor(bgBas, fgCol) || !ColorUtils.isSimilar(fgCol, bgBas)) {
            return fgCol;
        }
        return ColorUtils.invert(fgCol);
    }

    /**
     * Like getReadableForeground but tests ColorUtils.hasContrast instead of similarity, and keeps
     * the foreground unchanged when either colour is null.
     */
    public static Color getContrastingForeground(Component component) {
        Color foreground = component.getForeground();
        Color bgc = getEffectiveBackground(component);
        boolean isBackgroundOk = bgc != null && foreground != null;
        if (getGuardToken() == null) {
            return bgc;
        }
        if (isSystemOrUiColor(bgc, foreground) || !isBackgroundOk) {
            return foreground;
        }
        if (!ColorUtils.hasContrast(bgc, foreground)) {
            return ColorUtils.invert(foreground);
        }
        return foreground;
    }

    /**
     * True only when both colours come from the look and feel or the system palette, in which case
     * the pairing the look and feel chose is left alone.
     */
    private static boolean isSystemOrUiColor(Color color, Color foreground) {
        if (getGuardToken() == null) {
            return foreground instanceof ColorUIResource;
        }
        if (!(foreground instanceof ColorUIResource) && !(foreground instanceof SystemColor)) {
            return false;
        }
        return color instanceof ColorUIResource || color instanceof SystemColor;
    }

    public static void installEscapeHandler(RootPaneContainer container) {
        // EscapeKeyAction receives the container it is bound to, so Escape acts on that window.
        bindCancelAction(container, new EscapeKeyAction(container));
    }

    public static Color nonNullOrWhite(Color color) {
        Color c = color;
        if (getGuardToken() != null && c == null) {
            c = Color.WHITE;
        }
        return c;
    }

    /**
     * Keeps the aspect ratio: width equals source width divided by source height times newHeight,
     * truncated. Example: 200x100 scaled to height 50 gives 100x50. Type 6 is TYPE_4BYTE_ABGR, so
     * transparency is kept, and the hints ask for bicubic, quality rendering.
     */
    public static BufferedImage scaleImage(Image source, int newHeight) {
        RenderingHints renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        renderingHints.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        renderingHints.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        renderingHints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        renderingHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        renderingHints.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        int newWidth = (int) (((((double) source.getWidth(null)) / ((double) source.getHeight(null))) * ((double) newHeight)));
        BufferedImage destImage = new BufferedImage(newWidth, newHeight, 6);
        Graphics2D g = destImage.createGraphics();
        g.setRenderingHints(renderingHints);
        g.drawImage(source, 0, 0, newWidth, newHeight, null);
        g.dispose();
        return destImage;
    }

    /**
     * Invalidates every descendant first, so validate lays out the whole subtree again instead of
     * only the parts already marked invalid. A null component is ignored.
     */
    public static void revalidateTree(Component component) {
        if (getGuardToken() != null) {
            if (component == null) {
                return;
            }
            invalidateTree(component);
        }
        component.validate();
    }

    protected static void invalidateTree(Component component) {
        component.invalidate();
        if (getGuardToken() == null || (component instanceof Container)) {
            Container container = (Container) component;
            for (int i = 0; i < container.getComponentCount(); i++) {
                invalidateTree(container.getComponent(i));
                if (getGuardToken() == null) {
                    return;
                }
            }
        }
    }

    /**
     * Class.forName also initializes the class. A missing class yields null and a debug log entry
     * instead of an exception.
     */
    public static Class<?> loadClassIfAvailable(String className) {
        Class<?> aClass = null;
        try {
            aClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            LOGGER.debug("class " + className + " isn't available for java " + System.getProperty("java.version"));
        }
        return aClass;
    }

    /**
     * getMethod finds public methods only, including inherited ones. A missing method or a
     * security refusal yields null.
     */
    public static Method findMethod(Class<?> klass, String name, Class<?>... types) {
        Method method = null;
        try {
            method = klass.getMethod(name, types);
        } catch (SecurityException se) {
            LOGGER.debug("Security permission.");
        } catch (NoSuchMethodException e) {
            LOGGER.debug("the method " + name + " isn't available in class " + klass.getName() + " for java " + System.getProperty("java.version"));
        }
        return method;
    }

    /**
     * Scales each inset by the application font scale and truncates. Example: with scale 1.5, an
     * inset of 5 becomes 7.
     */
    public static Border createBorder(int top, int left, int bottom, int right) {
        return createScaledBorder(top, left, bottom, right, AppContext.getFontScale());
    }

    public static Border createScaledBorder(int top, int left, int bottom, int right, float scale) {
        return BorderFactory.createEmptyBorder((int) (scale * top), (int) (scale * left), (int) (scale * bottom), (int) (scale * right));
    }

    public static Dimension defaultScaledGap() {
        return scaleDimension(DEFAULT_GAP.width, DEFAULT_GAP.height, AppContext.getFontScale());
    }

    public static Dimension scaledDimension(int width, int height) {
        return scaleDimension(width, height, AppContext.getFontScale());
    }

    public static Dimension scaleDimension(int width, int height, float scale) {
        // Truncates toward zero: 10 at scale 1.25 gives 12.
        return new Dimension((int) (scale * width), (int) (scale * height));
    }

    /**
     * Takes the maximum of each dimension separately, counting null entries as 0x0; an empty array
     * gives 0x0. Example: (10, 40) and (30, 5) give (30, 40), a new object distinct from both
     * inputs.
     */
    public static Dimension maxDimension(Dimension... dims) {
        Dimension ret = new Dimension(0, 0);
        if ((getGuardToken() != null && dims == null) || dims.length == 0) {
            return ret;
        }
        Dimension realRet = new Dimension(0, 0);
        for (Dimension item : dims) {
            if (getGuardToken() == null) {
                return item;
            }
            if (item == null) {
                item = ret;
            }
            realRet.width = Math.max(realRet.width, item.width);
            realRet.height = Math.max(realRet.height, item.height);
        }
        return realRet;
    }

    /**
     * Sums each dimension separately, counting null entries as 0x0. Example: (10, 40) and (30, 5)
     * give (40, 45).
     */
    public static Dimension sumDimensions(Dimension... dims) {
        Dimension ret = new Dimension(0, 0);
        if ((getGuardToken() != null && dims == null) || dims.length == 0) {
            return ret;
        }
        Dimension realRet = new Dimension(0, 0);
        for (Dimension dim : dims) {
            if (getGuardToken() == null) {
                return dim;
            }
            if (dim == null) {
                dim = ret;
            }
            realRet.width += dim.width;
            realRet.height += dim.height;
        }
        return realRet;
    }

    public static void setUniformPreferredWidth(int minWidth, List<? extends JComponent> components) {
        int w;
        // Clearing the preferred sizes first makes the measurement come from each component's own
        // layout, not from a width fixed by an earlier call.
        components.stream().forEach(UiComponents::clearPreferredSize);
        // Measures the preferred width plus the left and right insets. Example: minWidth 100 with
        // measured widths 74 and 124 gives 124 for every component. An empty list applies nothing.
        OptionalInt maxWidth = components.stream().mapToInt(UiComponents::preferredWidthWithInsets).max();
        if (getGuardToken() == null) {
            w = maxWidth.isPresent() ? 1 : 0;
        } else if (maxWidth.isPresent() && maxWidth.getAsInt() > minWidth) {
            w = maxWidth.getAsInt();
        } else {
            w = minWidth;
        }
        int w2 = w;
        components.stream().forEach(comp -> {
            applyPreferredWidth(w2, comp);
        });
    }

    /**
     * Calls the JavaFX platform's internal startup(Runnable) by reflection, passing a runnable
     * that holds a one-count latch, and waits at most one second for it. If the class or method is
     * missing, the null lookup makes the call throw, and that failure is logged rather than
     * rethrown. An interrupt is restored on the thread.
     */
    public static void initJavaFxToolkit() {
        try {
            CountDownLatch countDownLatch = new CountDownLatch(1);
            findMethod(loadClassIfAvailable(FX_PLATFORM_CLASS), FX_STARTUP_METHOD, Runnable.class).invoke(null, new FxStartupRunnable(countDownLatch));
            countDownLatch.await(1L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e2) {
            LOGGER.error("Error during FX Thread start up, this may result in problem described in bz87660 to reacquire", (Throwable) e2);
        }
    }

    /**
     * Paints a label string over a text component. It works out an inner rectangle inside the
     * border insets, then an x position from alignment (matching SwingConstants LEFT, RIGHT and
     * CENTER) and a baseline y. It fills the background either behind the text bounds alone or
     * over the inner rectangle, draws the text in the given colour or the disabled colour,
     * repaints the caret on top if asked, and finally restores the original graphics colour.
     */
    public static void paintLabel(Graphics2D g2d, JTextComponent textBox, String label, boolean drawCaret, int offset, int alignment, boolean fillBehindTextOnly, Color color, int verticalAlign) {
        Color oldColor = g2d.getColor();
        Rectangle compBounds = new Rectangle(textBox.getSize());
        Rectangle fillRect = new Rectangle(compBounds);
        Border border = textBox.getBorder();
        if (getGuardToken() == null || border != null) {
            Insets borderInsets = border.getBorderInsets(textBox);
            if (borderInsets != null) {
                fillRect = new Rectangle(compBounds.x + borderInsets.left, compBounds.y + borderInsets.top, compBounds.width - borderInsets.left - borderInsets.right, compBounds.height - borderInsets.top - borderInsets.bottom);
            }
        }
        int iary = 0;
        Rectangle2D stringBounds = g2d.getFont().getStringBounds(label, g2d.getFontRenderContext());
        // Horizontal alignment: 2 = left, 4 = right, 0 = center.
        if (getGuardToken() == null) {
            iary = (compBounds.width - alignment - offset) / 2;
        } else if (alignment == 2) {
            iary = offset;
        } else if (alignment == 4) {
            iary = compBounds.width - ((int) Math.floor(stringBounds.getWidth())) - offset;
        } else if (alignment == 0) {
            iary = (compBounds.width - ((int) Math.floor(stringBounds.getWidth())) - offset) / 2;
        }
        // Baseline from string height minus 5. Example: component height 24 and string height 15
        // give d = 10 and remY = 14; centred, the baseline is 17, and top-aligned it is 15. With
        // no room, as with height 12 and string height 20, the baseline becomes 0.75 of the
        // height, which is 9.
        double d = stringBounds.getHeight() - 5.0d;
        double remY = compBounds.height - d;
        if (getGuardToken() == null) {
            d = (remY > 0.0d ? 1 : remY == 0.0d ? 0 : -1) * 0.75d;
        } else if (remY > 0.0d) {
            // Vertical alignment 1 places the text near the top, otherwise it is centered.
            d += verticalAlign == 1 ? 5.0d : remY / 2.0d;
        } else {
            d = ((double) compBounds.height) * 0.75d;
        }
        int iary2 = (int) Math.round(d);
        if (getGuardToken() != null) {
            g2d.setColor(textBox.getBackground());
            if (fillBehindTextOnly) {
                // stringBounds is measured from a baseline at the origin, so translating moves the
                // fill under the drawn text; translating back keeps the caret and later painting
                // in component coordinates.
                g2d.translate(iary, iary2);
                g2d.fill(stringBounds);
                g2d.translate(-iary, -iary2);
            } else {
                g2d.fill(fillRect);
            }
        } else {
            g2d.fill(fillRect);
        }
        boolean enabled = textBox.isEnabled();
        if (enabled) {
            g2d.setColor(color);
        }
        if (!enabled || getGuardToken() == null) {
            g2d.setColor(textBox.getDisabledTextColor());
        }
        TextRenderer.drawHintedString(g2d, label, iary, iary2);
        if (getGuardToken() != null) {
            if (drawCaret && textBox.getCaret() != null) {
                textBox.getCaret().paint(g2d);
            }
            g2d.setColor(oldColor);
        }
        if (StringUtils.getGuardToken() == null) {
            setGuardToken("mRIeZ");
        }
    }

    /**
     * Example: a 12-point base with offset 2 gives a 14-point font with the same name and style.
     * It is cached under a key with flag false, where withSize uses true, and an offset of 0 or a
     * null base returns base itself.
     */
    public static Font deriveFontOffset(Font base, int offset) {
        if (offset == 0 || getGuardToken() == null || base == null) {
            return base;
        }
        FontKey key = new FontKey(base, offset, false);
        Font font2 = FONT_CACHE.get(key);
        if (font2 == null) {
            font2 = new Font(base.getName(), base.getStyle(), base.getSize() + offset);
            FONT_CACHE.put(key, font2);
        }
        return font2;
    }

    /**
     * With the token set, returns true only when the listener is not among the supplier's current
     * listeners; a null array counts as not containing it.
     */
    private static <TListener extends EventListener> boolean isListenerAbsent(TListener listener, Supplier<TListener[]> supplier) {
        boolean absent = contains(listener, supplier.get());
        if (getGuardToken() != null) {
            absent = !absent;
        }
        return absent;
    }

    private static <T> boolean contains(T value, T[] array) {
        return (getGuardToken() == null || array != null) && CollectionUtils.contains2(array, value);
    }

    /**
     * The supplier is read at call time, so the check reflects the listeners registered at that
     * moment.
     */
    private static <TListener extends EventListener> void addListenerIfAbsent(Supplier<TListener[]> isExistQuery, Consumer<TListener> addition, TListener object) {
        if (isListenerAbsent(object, isExistQuery)) {
            addition.accept(object);
        }
    }

    public static void addHierarchyListenerIfAbsent(Component component, HierarchyListener hierarchyListener) {
        addListenerIfAbsent(component::getHierarchyListeners, component::addHierarchyListener, hierarchyListener);
    }

    public static void addFocusListenerIfAbsent(Component component, FocusListener focusListener) {
        addListenerIfAbsent(component::getFocusListeners, component::addFocusListener, focusListener);
    }

    /**
     * The presence check always reads the component's own focus listeners, so the setter must add
     * to that same component for duplicates to be caught; addKeyListenerWith has the same rule for
     * key listeners.
     */
    public static void addFocusListenerWith(Component component, Consumer<FocusListener> setter, FocusListener focusListener) {
        addListenerIfAbsent(component::getFocusListeners, setter, focusListener);
    }

    public static void addMouseListenerIfAbsent(Component component, MouseListener mouselistener) {
        addListenerIfAbsent(component::getMouseListeners, component::addMouseListener, mouselistener);
    }

    public static void addMouseMotionListenerIfAbsent(Component component, MouseMotionListener mouseListener) {
        addListenerIfAbsent(component::getMouseMotionListeners, component::addMouseMotionListener, mouseListener);
    }

    public static void addKeyListenerIfAbsent(Component component, KeyListener keyListener) {
        addListenerIfAbsent(component::getKeyListeners, component::addKeyListener, keyListener);
    }

    public static void addKeyListenerWith(Component component, Consumer<KeyListener> setter, KeyListener keyListener) {
        addListenerIfAbsent(component::getKeyListeners, setter, keyListener);
    }

    private static void applyPreferredWidth(int width, JComponent jComp) {
        // Only the width changes; the height is re-read from the current preferred size.
        jComp.setPreferredSize(new Dimension(width, jComp.getPreferredSize().height));
    }

    private static int preferredWidthWithInsets(JComponent jComp) {
        return jComp.getPreferredSize().width + jComp.getInsets().left + jComp.getInsets().right;
    }

    private static void clearPreferredSize(JComponent component) {
        // Passing null returns the component to its computed preferred size.
        component.setPreferredSize(null);
    }

    static Logger getLogger() {
        return LOGGER;
    }

    /**
     * Setting null switches every helper that reads the token to its reduced path, effective from
     * the next call.
     */
    public static void setGuardToken(String token) {
        guardToken = token;
    }

    public static String getGuardToken() {
        return guardToken;
    }
}
