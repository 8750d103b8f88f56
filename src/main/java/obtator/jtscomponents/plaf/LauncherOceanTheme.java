/*
 * Ocean theme that returns fixed control info, control shadow and inactive system text colors,
 * read once from the PlafSupport singleton in the constructor. It also extends the defaults table
 * through the given ModernUIDefaults after Ocean's own entries are in place.
 */
package obtator.jtscomponents.plaf;

import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.OceanTheme;

public class LauncherOceanTheme extends OceanTheme {

    private final ModernUIDefaults defaultsInstaller;

    private final ColorUIResource controlInfoColor;

    private final ColorUIResource controlShadowColor;

    private final ColorUIResource inactiveSystemTextColor;

    public LauncherOceanTheme(final ModernUIDefaults defaultsInstaller) {
        this.defaultsInstaller = defaultsInstaller;
        // Wrapping as ColorUIResource marks the colors as look-and-feel values, which Swing
        // replaces on a look-and-feel change rather than treating them as set by the user.
        controlInfoColor = new ColorUIResource(PlafSupport.getInstance().getControlInfoColor());
        controlShadowColor = new ColorUIResource(PlafSupport.getInstance().getControlShadowColor());
        inactiveSystemTextColor = new ColorUIResource(PlafSupport.getInstance().getInactiveSystemTextColor());
    }

    @Override
    public ColorUIResource getControlInfo() {
        return controlInfoColor;
    }

    @Override
    public ColorUIResource getControlShadow() {
        return controlShadowColor;
    }

    @Override
    public ColorUIResource getInactiveSystemTextColor() {
        return inactiveSystemTextColor;
    }

    @Override
    public void addCustomEntriesToTable(final UIDefaults table) {
        super.addCustomEntriesToTable(table);

        // Runs after the Ocean entries, so the installer's values replace Ocean's for the same
        // keys.
        defaultsInstaller.installDefaults(table);
    }
}
