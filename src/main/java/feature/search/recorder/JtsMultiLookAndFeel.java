package feature.search.recorder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.multi.MultiLookAndFeel;

import mivalia.DontObfuscate;

import obtator.jutils.StringUtils;

/**
 * {@link MultiLookAndFeel} that keeps its own copy of the defaults table.
 */
public class JtsMultiLookAndFeel extends MultiLookAndFeel implements DontObfuscate {

    private final UIDefaults m_table;
    private static StringUtils[] cachedFlags;

    static {
        if (JtsMultiLookAndFeel.getCachedFlags() == null) {
            JtsMultiLookAndFeel.setCachedFlags(new StringUtils[3]);
        }
    }

    public JtsMultiLookAndFeel() {
        StringUtils[] flags = JtsMultiLookAndFeel.getCachedFlags();
        this.m_table = new JtsUIDefaults(null);
        StringUtils[] flags2 = flags;
        UIDefaults defaults = super.getDefaults();
        // The table is filled once, here. getDefaults then returns this same instance on every
        // call, so entries put into it later are kept.
        this.m_table.putAll(defaults);
        if (flags2 == null) {
            StringUtils.setFlags(new StringUtils[4]);
        }
    }

    @Override
    public UIDefaults getDefaults() {
        return this.m_table;
    }

    /**
     * Registers this class as the multiplexing look and feel and re-runs the
     * UIManager initialization through reflection.
     */
    public static void installMultiplexingLaf() {
        StringUtils[] flags = JtsMultiLookAndFeel.getCachedFlags();
        // Set before UIManager reloads its properties, so the multiplexing look and feel resolves
        // to this class.
        System.setProperty("swing.plaf.multiplexinglaf", "feature.search.recorder.JtsMultiLookAndFeel");
        StringUtils[] flags2 = flags;
        try {
            // This reaches private UIManager members by reflection. If a JDK lacks them, or module
            // rules block setAccessible, control lands in the catch below.
            Method method = UIManager.class.getDeclaredMethod("getLAFState");
            method.setAccessible(true);
            Object lafState = method.invoke(null);
            Field field = lafState.getClass().getDeclaredField("initialized");
            field.setAccessible(true);
            Object loaded = field;
            if (flags2 != null) {
                if (!field.getBoolean(lafState)) return;
                Method method2 = UIManager.class.getDeclaredMethod("loadSwingProperties");
                method2.setAccessible(true);
                loaded = method2.invoke(null);
            }
            Properties properties = (Properties) loaded;
            // All four steps share one Properties object, so the default, auxiliary and installed
            // look and feel lists come from the same loaded settings.
            Method method3 = UIManager.class.getDeclaredMethod("initializeSystemDefaults", Properties.class);
            method3.setAccessible(true);
            method3.invoke(null, properties);
            Method method4 = UIManager.class.getDeclaredMethod("initializeDefaultLAF", Properties.class);
            method4.setAccessible(true);
            method4.invoke(null, properties);
            Method method5 = UIManager.class.getDeclaredMethod("initializeAuxiliaryLAFs", Properties.class);
            method5.setAccessible(true);
            method5.invoke(null, properties);
            Method method6 = UIManager.class.getDeclaredMethod("initializeInstalledLAFs", Properties.class);
            method6.setAccessible(true);
            method6.invoke(null, properties);
        }
        catch (Exception exception) {
            // Failures are only printed. UIManager may be left partly reinitialized.
            exception.printStackTrace(System.err);
        }
    }

    public static void setCachedFlags(StringUtils[] flags) {
        cachedFlags = flags;
    }

    public static StringUtils[] getCachedFlags() {
        return cachedFlags;
    }

    /**
     * The defaults table of this look and feel; with a parent table, keys it lacks are looked up
     * there.
     */
    static class JtsUIDefaults extends UIDefaults {
        private final UIDefaults parent;

        JtsUIDefaults(UIDefaults parent) {
            this.parent = parent;
        }

        @Override
        public Object get(Object key) {
            Object value = super.get(key);
            return value == null && parent != null ? parent.get(key) : value;
        }
    }
}
