/*
 * Metal-based look and feel for the launcher. It swaps in launcher UI delegates for eleven UI
 * class IDs, registers a floating focus effect factory, and adds meta-key clipboard, selection,
 * caret and deletion bindings to each InputMap stored under a key ending in focusInputMap. The
 * static initializer sets sun.awt.noerasebackground as soon as the class loads. Swing calls
 * initClassDefaults and initComponentDefaults while building the defaults table, and each calls
 * the Metal version first so the launcher entries replace Metal's.
 */
package obtator.jtscomponents.plaf;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.UIDefaults;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jtscomponents.plaf.modern.LauncherModernRoundedButtonUI;
import obtator.jutils.StringUtils;
import obtator.trader.common.LauncherImages;

public class LauncherJtsLookAndFeel extends MetalLookAndFeel {
    private static final Logger LOGGER = LogManager.getLogger(LauncherJtsLookAndFeel.class);
    public static PropertyChangeListener propertyChangeListener;
    /**
     * Fully qualified class name, the form UIManager.setLookAndFeel(String) accepts.
     */
    public static final String className = LauncherJtsLookAndFeel.class.getName();

    static {
        disableEraseBackground();
    }

    public static void disableEraseBackground() {
        System.setProperty("sun.awt.noerasebackground", "true");
    }

    @Override
    public String getName() {
        return "TWS Launcher LAF";
    }

    @Override
    public String getID() {
        return "TWS Launcher LAF";
    }

    @Override
    public String getDescription() {
        return "The Look and Feel for Trader Work Station Launcher";
    }

    @Override
    public void initialize() {
        super.initialize();
        LOGGER.info("LauncherJtsLookAndFeel initialized");
    }


    @Override
    public void uninitialize() {
        super.uninitialize();
        LOGGER.info("LauncherJtsLookAndFeel uninitialized");
    }

    @Override
    protected void initClassDefaults(UIDefaults table) {
        super.initClassDefaults(table);
        // Starts from an empty list; passing a base UIClasses would copy its pairs first.
        final UIClasses lafClasses = new UIClasses(null);
        lafClasses.add("ButtonUI", LauncherModernRoundedButtonUI.class.getName());
        lafClasses.add("ComboBoxUI", LauncherComboBoxUI.class.getName());
        lafClasses.add("CheckBoxUI", LauncherCheckBoxUI.class.getName());
        lafClasses.add("RadioButtonUI", LauncherRadioButtonUI.class.getName());
        lafClasses.add("TextAreaUI", LauncherTextAreaUI.class.getName());
        lafClasses.add("TextFieldUI", LauncherTextFieldUI.class.getName());
        lafClasses.add("TextPaneUI", LauncherTextPaneUI.class.getName());
        // Buttons and toggle buttons share one delegate class.
        lafClasses.add("ToggleButtonUI", LauncherModernRoundedButtonUI.class.getName());
        lafClasses.add("PasswordFieldUI", LauncherPasswordFieldUI.class.getName());
        lafClasses.add("LabelUI", LauncherLabelUI.class.getName());
        lafClasses.add("ToolTipUI", LauncherToolTipUI.class.getName());
        table.putDefaults(lafClasses.toArray());

    }

    @Override
    protected void initComponentDefaults(UIDefaults table) {
        super.initComponentDefaults(table);
        // Must follow super so the Metal focus input maps already exist in the table to be
        // rewritten.
        this.installClipboardInputMaps(table);
        installFloatingFocusEffect(table);
    }

    /**
     * Performs installing the floating focus effect to the component defaults
     */
    private static void installFloatingFocusEffect(UIDefaults table) {
        // Replace focus effect factory
        final Object[] uiDefaults = new Object[2];
        uiDefaults[0] = "FloatingFocus.effectFactory";
        uiDefaults[1] = new FloatingFocusEffectFactory();
        // A single factory instance is shared by everything that reads this key from this table.
        table.putDefaults(uiDefaults);
    }

    protected void installClipboardInputMaps(UIDefaults table) {
        // When StateFlags.getStateA() is nonzero, the symbols icon is also installed, and the
        // input maps are rewritten only if StringUtils.isEnabled() returns true; when it is zero
        // they are always rewritten.
        int i = StateFlags.getStateA();
        table.put("Keyboard.icon.shift", LauncherImages.KEYBOARD_SHIFT_ICON);
        if (i != 0) {
            table.put("Keyboard.icon.symbols", LauncherImages.KEYBOARD_SYMBOLS_ICON);
            if (!StringUtils.isEnabled()) {
                return;
            }
        }
        Set<Object> keySet = table.keySet();
        for (final Object key : keySet) {
            final String string = key.toString();
            Object obj;
            if (string.endsWith("focusInputMap")) {
                // UIDefaults.get resolves lazy entries, so a map stored as a LazyInputMap arrives
                // here as a real InputMap; values of other types are left untouched.
                obj = table.get(key);
                if (obj instanceof InputMap) {
                    final InputMap inputMap = (InputMap) obj;
                    // Capacity covers two entries per existing binding plus the 22 for the eleven
                    // added meta bindings.
                    final List<Object> inputMapData = new ArrayList<Object>(22 + 2 * inputMap.size());
                    // keys() lists only bindings held in this map itself, not those of a parent
                    // map.
                    final KeyStroke[] allKeys = inputMap.keys();
                    for (KeyStroke ks : allKeys) {
                        final Object actionMapKey = inputMap.get(ks);
                        // Bindings whose action key is null are dropped.
                        if (actionMapKey != null) {
                            // Key strokes are stored as text and parsed back when the lazy map is
                            // created.
                            inputMapData.add(ks.toString());
                            inputMapData.add(actionMapKey.toString());
                        }
                    }
                    // These come after the copied bindings, so when the lazy map is built from the
                    // pairs in order, a meta binding replaces any earlier one for the same key
                    // stroke.
                    inputMapData.add("meta C");
                    inputMapData.add("copy-to-clipboard");
                    inputMapData.add("meta V");
                    inputMapData.add("paste-from-clipboard");
                    inputMapData.add("meta X");
                    inputMapData.add("cut-to-clipboard");
                    inputMapData.add("meta A");
                    inputMapData.add("select-all");
                    inputMapData.add("meta DELETE");
                    inputMapData.add("delete-next-word");
                    inputMapData.add("meta BACK_SPACE");
                    inputMapData.add("delete-previous-word");
                    inputMapData.add("meta LEFT");
                    inputMapData.add("caret-begin-line");
                    inputMapData.add("meta RIGHT");
                    inputMapData.add("caret-end-line");
                    inputMapData.add("meta UP");
                    inputMapData.add("selectFirstRow");
                    inputMapData.add("meta DOWN");
                    inputMapData.add("selectLastRow");
                    inputMapData.add("meta Y");
                    inputMapData.add("delete-line");
                    final Object[] uiDefaults = new Object[2];
                    uiDefaults[0] = key;
                    // The rewritten map replaces the original under the same key and is built only
                    // when first looked up.
                    uiDefaults[1] = new UIDefaults.LazyInputMap(inputMapData.toArray());
                    table.putDefaults(uiDefaults);
                }
            }
        }
    }

    /**
     * UI class names keyed by UI class ID, given to UIDefaults as alternating key/value pairs.
     * Entries of the base list, when one is given, come first.
     */
    static class UIClasses {
        /**
         * Kept flat: each ID is immediately followed by its class name.
         */
        private final List<Object> pairs = new ArrayList<Object>();

        UIClasses(UIClasses base) {
            if (base != null) {
                // Base entries come first, so a later add for the same ID wins when putDefaults
                // stores the pairs in order.
                pairs.addAll(base.pairs);
            }
        }

        void add(String uiClassId, String uiClassName) {
            pairs.add(uiClassId);
            pairs.add(uiClassName);
        }

        /**
         * Returns a new array in the alternating form UIDefaults.putDefaults expects.
         */
        Object[] toArray() {
            return pairs.toArray();
        }
    }
}
