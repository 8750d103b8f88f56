/*
 * Resizes the font of each component it enters to the size supplied by a SizeProvider, and does
 * nothing on exit. A static switch, read through isUseEnhancedFontSizing or its negation
 * isDefaultFontSizing, selects default or enhanced behaviour and is also read by the table
 * traversers and the filtering visitor in this package. In default mode ScalableComponent
 * instances resize themselves. Other components go through setFontSize, which derives a font of
 * the new size in the same style and then calls refreshLayout so scalable panel borders and combo
 * boxes follow. Without an explicit size, the provider is asked per component, and defaultFontSize
 * supplies the look-and-feel size as a fallback.
 */
package obtator.trader.common.traverse;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.table.JTableHeader;

import obtator.jutils.StringUtils;

public class FontScaler
        implements ComponentVisitor {

    /**
     * Sentinel for no size: passed as setFontSize's size it triggers a per-component lookup, and
     * as a computed size it leaves the font unchanged.
     */
    public static final int NO_SIZE = -1;

    private final SizeProvider sizeProvider;

    /**
     * Static, so one setting covers every FontScaler and every traverser that checks the mode.
     */
    private static boolean useEnhancedFontSizing;

    static {
        var isUseEnhancedFontSizing = isUseEnhancedFontSizing();

        if (isUseEnhancedFontSizing) {
            setUseEnhancedFontSizing(true);
        }
    }

    public FontScaler(SizeProvider provider) {
        sizeProvider = provider;
    }

    /**
     * The mode is sampled once at the start. In default mode a ScalableComponent receives the
     * provider's size through applyFontSize instead of a derived font, while any other component,
     * and every component in enhanced mode, goes through setFontSize.
     */
    @Override
    public void enter(Component component) {
        var isDefaultFontSizing = FontScaler.isDefaultFontSizing();

        if (isDefaultFontSizing && component instanceof ScalableComponent) {
            ((ScalableComponent) component).applyFontSize(sizeProvider.getSize());
            if (!isDefaultFontSizing) {
                setFontSize(component, sizeProvider.getSize(), sizeProvider);
            }
        } else {
            setFontSize(component, sizeProvider.getSize(), sizeProvider);
        }
        if (StringUtils.current() == null) {
            setUseEnhancedFontSizing(!isDefaultFontSizing);
        }
    }

    @Override
    public void exit(Component component) {
    }

    /**
     * Worked case in default mode: a JLabel at 12 pt, passed size NO_SIZE with a provider that
     * answers NO_SIZE, falls back to the Label.font size, say 13, and gets a 13 pt font in its
     * current style. Passed size 14 with a current font already at 14, it returns at once and
     * skips refreshLayout.
     */
    public static void setFontSize(Component component, int size, SizeProvider sizeProvider) {
        Font font = component.getFont();
        int prop;

        var isDefaultFontSizing = FontScaler.isDefaultFontSizing();
        // In default mode a component without a font is left alone, layout included.
        if (isDefaultFontSizing && font == null) {
            return;
        }
        int currentSize = font.getSize();
        if (isDefaultFontSizing) {
            if (currentSize == size) {
                return;
            }
            if (size == NO_SIZE) {
                // no explicit size: ask the provider, then fall back to the look and feel default
                prop = sizeProvider == null ? NO_SIZE : sizeProvider.getSize(component);
                prop = prop != NO_SIZE ? prop : defaultFontSize(component);
            } else {
                prop = size;
            }
        } else {
            // In enhanced mode the size argument is used as given, with no provider or
            // look-and-feel fallback.
            if (currentSize == size) {
                sizeProvider.getSize(component);
            }
            prop = size;
        }
        // A NO_SIZE result, reached when neither the provider nor the look-and-feel table has a
        // size, leaves the font as it is, but the layout refresh below still runs.
        if (prop != NO_SIZE) {
            component.setFont(font.deriveFont(font.getStyle(), prop));
        }
        // refreshLayout receives the original size argument, so a scalable border can be given
        // NO_SIZE rather than the computed size.
        refreshLayout(component, size);
    }

    private static void refreshLayout(Component component, int size) {
        var isUseEnhancedFontSizing = FontScaler.isUseEnhancedFontSizing();
        boolean isMatched;

        isMatched = component instanceof JPanel;
        // In default mode a JPanel only has a ScalableBorder resized and then returns, a JComboBox
        // is re-measured only when its UI is a BasicComboBoxUI, and any other component is left
        // alone.
        if (!isUseEnhancedFontSizing) {
            if (isMatched) {
                var panel = (JPanel) component;
                Border border = panel.getBorder();

                if (border instanceof ScalableBorder) {
                    border = panel.getBorder();
                    ((ScalableBorder) border).applyFontSize(size);
                }
                return;
            }
            isMatched = component instanceof JComboBox;
            if (!isMatched) {
                return;
            }
            isMatched = ((JComboBox) component).getUI() instanceof BasicComboBoxUI;
        }
        if (!isMatched) {
            return;
        }

        final var comboBox = (JComboBox) component;
        // The temporary value always differs from the current prototype, so both setter calls are
        // real changes that each fire a property change, and the second call restores the
        // original.
        var proto = comboBox.getPrototypeDisplayValue();

        // toggling the prototype value forces the combo box to recompute its size
        comboBox.setPrototypeDisplayValue(proto == null ? "" : null);
        comboBox.setPrototypeDisplayValue(proto);
    }

    /**
     * Maps a Swing type to its look-and-feel default font size through UIManager keys. JCheckBox,
     * JRadioButton, JFormattedTextField and JPasswordField are tested before their superclasses so
     * they get their own keys, and a type not listed yields NO_SIZE.
     */
    private static int defaultFontSize(Component component) {
        var isUseEnhancedFontSizing = FontScaler.isUseEnhancedFontSizing();
        var size = NO_SIZE;

        // In enhanced mode no UIManager lookup happens: buttons get 1 and every other component
        // gets 0.
        if (isUseEnhancedFontSizing) {
            return component instanceof JButton ? 1 : 0;
        }
        if (component instanceof JButton) {
            size = UIManager.getFont("Button.font").getSize();
        } else if (component instanceof JCheckBox) {
            size = UIManager.getFont("CheckBox.font").getSize();
        } else if (component instanceof JComboBox) {
            size = UIManager.getFont("ComboBox.font").getSize();
        } else if (component instanceof JEditorPane) {
            size = UIManager.getFont("EditorPane.font").getSize();
        } else if (component instanceof JFormattedTextField) {
            size = UIManager.getFont("FormattedTextField.font").getSize();
        } else if (component instanceof JLabel) {
            size = UIManager.getFont("Label.font").getSize();
        } else if (component instanceof JList) {
            size = UIManager.getFont("List.font").getSize();
        } else if (component instanceof JPanel) {
            size = UIManager.getFont("Panel.font").getSize();
        } else if (component instanceof JPasswordField) {
            size = UIManager.getFont("PasswordField.font").getSize();
        } else if (component instanceof JRadioButton) {
            size = UIManager.getFont("RadioButton.font").getSize();
        } else if (component instanceof JSpinner) {
            size = UIManager.getFont("Spinner.font").getSize();
        } else if (component instanceof JTabbedPane) {
            size = UIManager.getFont("TabbedPane.font").getSize();
        } else if (component instanceof JTable) {
            size = UIManager.getFont("Table.font").getSize();
        } else if (component instanceof JTableHeader) {
            size = UIManager.getFont("TableHeader.font").getSize();
        } else if (component instanceof JTextArea) {
            size = UIManager.getFont("TextArea.font").getSize();
        } else if (component instanceof JTextField) {
            size = UIManager.getFont("TextField.font").getSize();
        } else if (component instanceof JTextPane) {
            size = UIManager.getFont("TextPane.font").getSize();
        } else if (component instanceof JToggleButton) {
            size = UIManager.getFont("ToggleButton.font").getSize();
        } else if (component instanceof JToolBar) {
            size = UIManager.getFont("ToolBar.font").getSize();
        } else if (component instanceof JTree) {
            size = UIManager.getFont("Tree.font").getSize();
        }

        return size;
    }

    public static void setUseEnhancedFontSizing(boolean useEnhancedFontSizing) {
        FontScaler.useEnhancedFontSizing = useEnhancedFontSizing;
    }

    public static boolean isUseEnhancedFontSizing() {
        return useEnhancedFontSizing;
    }

    /**
     * Exact negation of the enhanced flag, read fresh on each call.
     */
    public static boolean isDefaultFontSizing() {
        if (!isUseEnhancedFontSizing()) {
            return true;
        }
        return false;
    }
}
