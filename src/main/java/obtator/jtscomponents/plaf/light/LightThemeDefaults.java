/*
 * Supplies the light theme's Swing UI defaults on top of ModernUIDefaults. installDefaults first
 * lets the parent write its values, then overrides the text-component borders and runs a series of
 * per-area install steps with the primary palette. Each overridden hook calls its super version
 * first, so the light values written afterwards replace whatever the parent stored under the same
 * keys. Most colours and borders are wrapped in ColorUIResource or BorderUIResource, which Swing
 * treats as look-and-feel values that may be replaced on a UI update, while the login colours are
 * stored as plain Color objects.
 */
package obtator.jtscomponents.plaf.light;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.UIDefaults;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;

import obtator.AppContext;
import obtator.jtscomponents.plaf.ColorPalette;
import obtator.jtscomponents.plaf.ModernUIDefaults;
import obtator.jtscomponents.plaf.PlafSupport;
import obtator.jutils.ColorUtils;
import obtator.jutils.StringUtils;
import obtator.trader.common.LauncherImages;

/**
 * UI Manager Defaults.
 */
public class LightThemeDefaults extends ModernUIDefaults {

    /**
     * Neutral grey for frame title bars; installFrameComponent wraps it in a new ColorUIResource
     * at each use instead of sharing one instance.
     */
    private static final Color titleBackground = new Color(210, 210, 210);

    /**
     * Adds only a two-pixel left inset with no visible line. Text and editor panes use it
     * directly, and it is also the inner part of textInputBorder.
     */
    private static final Border textPaneBorder = new BorderUIResource(BorderFactory.createEmptyBorder(0, 2, 0, 0));
    /**
     * One-pixel outline in the palette's border colour around the two-pixel left inset. The
     * palette is read once, when the class is initialised, so this static border keeps that colour
     * for every later installDefaults call.
     */
    private static final Border textInputBorder = new BorderUIResource(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(PlafSupport.getCurrentPalette().getBorderColor(), 1), textPaneBorder));

    @Override
    public void installDefaults(UIDefaults defs) {
        // The parent defaults must go in first, so that every put below overrides the parent's
        // value for the same key rather than being overwritten by it.
        super.installDefaults(defs);
        String[] flags = ResourceGuard.fetch();

        // Text Components
        putPairs(defs, ".border", textPaneBorder, new String[]{"TextPane", "EditorPane"});
        // The editable inputs, including combo boxes and spinners, get the outlined border, while
        // the two panes above keep only the bare inset.
        putPairs(defs, ".border", textInputBorder, new String[]{"TextArea", "TextField", "PasswordField", "FormattedTextField", "ComboBox", "Spinner"});

        // The palette is fetched once and shared by all install steps below, so they agree on the
        // same colours.
        final ColorPalette p = primaryPalette();

        installMenu(defs, p);
        installMenuBar(defs, p);
        installMenuItem(defs, p);
        installComboBox(defs, p);
        String[] guard = flags;
        installScrollBar(defs, p);
        // This resolves to the override below, which runs the parent version and then replaces the
        // popup border with a dark-grey line.
        installPopupMenu(defs, p);
        installTable(defs, p);
        // Only foreground, background and caret keys are written here, so the borders installed
        // above are left untouched.
        installTextDefaults(defs, p);
        installToolBarButton(defs, p);
        installInternalFrame(defs, p);
        // Unlike the other steps, this one reads primaryPalette itself instead of taking p.
        installSecDefModelDefaults(defs);
        installKeyboardIconDefaults(defs, p);
        if (StringUtils.peek() == null) {
            ResourceGuard.check(new String[1]);
        }
    }

    /**
     * Gives the text components the input colours of the given palette; their borders stay as
     * installed above.
     */
    private void installTextDefaults(UIDefaults defs, ColorPalette p) {
        // The list covers the panes and the text inputs but not ComboBox or Spinner, so those two
        // keep colours from elsewhere even though they share the outlined border.
        for (String name : new String[]{"TextArea", "TextField", "PasswordField", "FormattedTextField", "TextPane", "EditorPane"}) {
            // The caret takes the input text colour, so it contrasts with the input background in
            // the same way the text does.
            putAllPrefixed(defs, name, new Object[]{".foreground", p.inputForeground(),
                    ".background", p.inputBackground(),
                    ".caretForeground", p.inputForeground()});
        }
    }

    @Override
    protected void installButton(UIDefaults defs, ColorPalette p) {
        super.installButton(defs, p);

        // A fixed mid grey (192,192,192) replaces the parent's button background, whatever the
        // palette is.
        putAllPrefixed(defs, "Button", new Object[]{".background", new ColorUIResource(192, 192, 192)});
    }

    @Override
    protected void installGraphicPanel(UIDefaults defs, ColorPalette p) {
        super.installGraphicPanel(defs, p);

        // Both gradient ends get the same palette background, so any gradient drawn between these
        // keys shows no colour change.
        defs.put("GraphicPanel.gradientBegin", p.getBackground());
        defs.put("GraphicPanel.gradientEnd", p.getBackground());
    }

    @Override
    protected void installList(UIDefaults defs, ColorPalette p) {
        super.installList(defs, p);

        putAllPrefixed(defs, "ListItemHeader", new Object[]{".background", new ColorUIResource(160, 160, 160)});
    }

    @Override
    protected void installMessageDialog(UIDefaults defs, ColorPalette p) {
        super.installMessageDialog(defs, p);

        // As with GraphicPanel, the equal begin and end colours reduce the dialog gradient to a
        // single tone.
        defs.put("MessageDialog.gradientBegin", p.getDialogBackground());
        defs.put("MessageDialog.gradientEnd", p.getDialogBackground());
    }

    @Override
    protected void installPopupMenu(UIDefaults defs, ColorPalette p) {
        super.installPopupMenu(defs, p);

        // The popup border becomes a one-pixel dark-grey line, and the separate borderColor key
        // holds the same grey so the two keys agree.
        defs.put("PopupMenu.border", new BorderUIResource(BorderFactory.createLineBorder(Color.darkGray)));
        defs.put("PopupMenu.borderColor", new ColorUIResource(Color.darkGray));
    }

    @Override
    protected void installRootPane(UIDefaults defs, ColorPalette p) {
        super.installRootPane(defs, p);

        // The selected border (64,64,64) is much darker than the unselected one (167,169,172), so
        // the two states can be told apart.
        defs.put("RootPane.selectedBorderColor", new ColorUIResource(64, 64, 64));
        defs.put("RootPane.unselectedBorderColor", new ColorUIResource(167, 169, 172));
    }


    @Override
    protected void installFrameComponent(UIDefaults defs, ColorPalette p, String prefix) {
        // The same three title colours are written under whatever prefix is passed; for a prefix
        // X, the keys are X.titleBackground, X.titleForeground and X.unselectedTitleForeground.
        super.installFrameComponent(defs, p, prefix);

        putAllPrefixed(defs, prefix, new Object[]{".titleBackground", new ColorUIResource(titleBackground),
                ".titleForeground", new ColorUIResource(Color.BLACK),
                ".unselectedTitleForeground", new ColorUIResource(96, 96, 96)});
    }

    @Override
    protected void installSectionHeader(UIDefaults defs, ColorPalette p) {
        super.installSectionHeader(defs, p);
        // Black text on white, with a header gradient that runs from white down to the mid grey
        // (160,160,160).
        putAllPrefixed(defs, "SectionHeader", new Object[]{".foreground", new ColorUIResource(Color.BLACK),
                ".background", new ColorUIResource(255, 255, 255)});

        defs.put("SectionHeader.gradientBegin", new ColorUIResource(255, 255, 255));
        defs.put("SectionHeader.gradientEnd", new ColorUIResource(160, 160, 160));
    }

    @Override
    protected void installTabbedPane(UIDefaults defs, ColorPalette p) {
        super.installTabbedPane(defs, p);

        // Shadow and highlight take the backgrounds of the primary and secondary palettes rather
        // than p, while the foreground comes from the passed palette.
        putAllPrefixed(defs, "TabbedPane", new Object[]{
                ".shadow", primaryPalette().getBackground(),
                ".highlight", secondaryPalette().getBackground(),
                ".foreground", p.getForeground()});
    }

    @Override
    protected void installToolBarButton(UIDefaults defs, ColorPalette p) {
        super.installToolBarButton(defs, p);

        // Four fixed greys for toolbar buttons, independent of the palette: 235, 240, 220 and 175
        // on every channel.
        putAllPrefixed(defs, "ToolBarButton", new Object[]{
                ".lightest", new ColorUIResource(235, 235, 235),
                ".lighter", new ColorUIResource(240, 240, 240),
                ".darker", new ColorUIResource(220, 220, 220),
                ".darkest", new ColorUIResource(175, 175, 175)});

        // This copies the toolbar values written just above, so it must stay after that
        // putAllPrefixed. Read earlier, it would pick up the parent's values or null.
        defs.put("ChartMenu.gradientBegin", defs.get("ToolBarButton.lighter"));
        defs.put("ChartMenu.gradientEnd", defs.get("ToolBarButton.darker"));
    }

    @Override
    protected void installToolTip(UIDefaults defs, ColorPalette p) {
        super.installToolTip(defs, p);

        // The outline plus its left inset, wrapped in a two-pixel pad, gives insets of top
        // 1+0+2=3, left 1+2+2=5, bottom 3 and right 3.
        putAllPrefixed(defs, "ToolTip", new Object[]{
                ".background", p.getBackground(),
                ".foreground", p.getForeground(),
                ".border", BorderFactory.createCompoundBorder(textInputBorder, BorderFactory.createEmptyBorder(2, 2, 2, 2))});
    }

    /**
     * putDefaults stores both mode backgrounds from the primary palette in one call, and
     * UIDefaults fires a single property change for the whole batch.
     */
    protected void installSecDefModelDefaults(UIDefaults defs) {

        defs.putDefaults(new Object[]{"SecDefModel.backgroundMode0", primaryPalette().getPrimaryModeBackground(),
                "SecDefModel.backgroundMode1", primaryPalette().getSecondaryModeBackground()});
    }

    protected void installKeyboardIconDefaults(UIDefaults defs, ColorPalette p) {
        // These icons are stored as the LauncherImages objects themselves, without the font-size
        // scaling that most login icons get through getIcon.
        defs.put("Keyboard.icon.shift", LauncherImages.KEYBOARD_SHIFT_ICON);
        defs.put("Keyboard.icon.symbols", LauncherImages.KEYBOARD_SYMBOLS_ICON);
    }

    @Override
    protected void installLoginColors(UIDefaults defs) {
        super.installLoginColors(defs);
        // The login colours are plain Color objects rather than ColorUIResource, and this method
        // also calls the parent version first.
        defs.put("ModernSystemblue", new Color(6,123,196));
        defs.put("LoginMoreOptionPanelPaper.background", new Color(250,235,235));
        defs.put("ModernTextFieldWaterMark.foreground", new Color(153,153,153));
        defs.put("ModernTextField.foreground", Color.BLACK);
        defs.put("ModernTextFieldCursor.foreground", Color.BLACK);
        defs.put("ModernsmallButton.background", new Color(204,204,204));
        defs.put("LoginToggleButton.background", new Color(117,117,117));
        defs.put("LoginToggleButtonunselected.foreground", new Color(136,146,136));
        defs.put("LoginToggleButtonselected.foreground", Color.WHITE);
        defs.put("ModernprimaryText.foreground", Color.BLACK);
        defs.put("ModernsecondaryText.foreground", new Color(68,68,68));
        defs.put("login.foreground", new Color(68,68,68));
        defs.put("LoginLanguageSelection.background", Color.WHITE);
        defs.put("LoginLanguageSelectionSelected.background", new Color(204,228,243));
        defs.put("ModernlanguageBottomPanel.foreground", new Color(153,153,153));
        // Black with alpha 42 out of 255, passed through ColorUtils.ensureTranslucency before it
        // is stored.
        defs.put("ModernlanguageBottomPanel.border", ColorUtils.ensureTranslucency(new Color(0,0,0,42)));
        defs.put("LoginMoreOptionPanel.background", Color.WHITE);
        defs.put("LoginAuthenticationScreen.background", Color.WHITE);
        defs.put("LoginAuthenticationSMS.foreground", Color.BLACK);
        String[] flags = ResourceGuard.fetch();
        defs.put("ModernauthenticationSmsCancelButton.background", new Color(204,204,204));
        defs.put("ModernreadOnlyTextArea.foreground", new Color(102,102,102));
        defs.put("ModernLaucherText.foreground", Color.BLACK);
        defs.put("ModernauthenticationSmsHelp.foreground", new Color(102,102,102));
        defs.put("LoginAuthenticationSMSInstruction.foreground", new Color(102,102,102));
        defs.put("ModernLink.foreground", new Color(6, 123, 196));
        defs.put("ModernonScreenKeyboard.background", Color.WHITE);
        // Black at 0.16 alpha, which is about 41 out of 255, close to the language-panel border
        // above.
        defs.put("ModernDialogDefaultdivider.foreground", new Color(0f, 0f, 0f, 0.16f));

        // images and icons
        defs.put("ModernLogindefaultLive.backgroundimage", LauncherImages.LOGIN_LIVE_BACKGROUND);
        defs.put("ModernLogindefaultPaper.backgroundimage", LauncherImages.LOGIN_PAPER_BACKGROUND);
        defs.put("ModernIBLogo", LauncherImages.APP_LOGO);
        // Most login icons are sized to the display font size. For a font size of 12, this gives
        // 12 here, 16 for caps lock, 24 for the language icon and 36 for the two logos.
        defs.put("ModernLoginusernameIcon", LauncherImages.USERNAME_ICON.getIcon(AppContext.getDisplayFontSize()));
        defs.put("ModernLoginpasswordIcon", LauncherImages.PASSWORD_ICON.getIcon(AppContext.getDisplayFontSize()));
        defs.put("ModernLoginshowpasswordIcon", LauncherImages.SHOW_PASSWORD_ICON.getIcon(AppContext.getDisplayFontSize()));
        defs.put("ModernLoginhidepasswordIcon", LauncherImages.HIDE_PASSWORD_ICON.getIcon(AppContext.getDisplayFontSize()));
        defs.put("ModernlanguageSelectedIcon", LauncherImages.LANGUAGE_SELECTED_ICON.getIcon(AppContext.getDisplayFontSize()));
        defs.put("ModernMorePanelExpandIcon", LauncherImages.MORE_PANEL_EXPAND_ICON.getIcon(AppContext.getDisplayFontSize()));
        defs.put("ModernMorePanelCollapseIcon", LauncherImages.MORE_PANEL_COLLAPSE_ICON.getIcon(AppContext.getDisplayFontSize()));
        defs.put("ModernMorePanelRightExpandIcon", LauncherImages.MORE_PANEL_RIGHT_EXPAND_ICON.getIcon(AppContext.getDisplayFontSize()));
        defs.put("ModernMorePanelRightCollapseIcon", LauncherImages.MORE_PANEL_RIGHT_COLLAPSE_ICON.getIcon(AppContext.getDisplayFontSize()));
        defs.put("ModernhelpIcon", LauncherImages.HELP_ICON.getIcon(AppContext.getDisplayFontSize()));
        defs.put("ModerninfoIcon", LauncherImages.INFO_ICON.getIcon(AppContext.getDisplayFontSize()));
        defs.put("ModernreadonlyIcon", LauncherImages.READONLY_ICON.getIcon(AppContext.getDisplayFontSize()));
        defs.put("ModernonScreenKeyboardunselected", LauncherImages.KEYBOARD_UNSELECTED_ICON.getIcon(AppContext.getDisplayFontSize()));
        defs.put("ModernonScreenKeyboardselected", LauncherImages.KEYBOARD_SELECTED_ICON.getIcon(AppContext.getDisplayFontSize()));
        // Shift and special-character icons stay unsized, like those in
        // installKeyboardIconDefaults.
        defs.put("ModernKeyboardshift", LauncherImages.KEYBOARD_SHIFT_ICON);
        defs.put("ModernKeyboardspecialChar", LauncherImages.KEYBOARD_SPECIAL_CHAR_ICON);
        defs.put("ModernLogincaplock", LauncherImages.CAPS_LOCK_ICON.getIcon(AppContext.getDisplayFontSize() + 4));
        defs.put("LoginsearchIcon", LauncherImages.SEARCH_ICON.getIcon(AppContext.getDisplayFontSize()));
        defs.put("LoginlanguageIcon", LauncherImages.LANGUAGE_ICON.getIcon(AppContext.getDisplayFontSize() * 2));
        defs.put("LoginprologoIcon", LauncherImages.PRO_LOGO_ICON.getIcon(AppContext.getDisplayFontSize() * 3));
        defs.put("LoginlitelogoIcon", LauncherImages.LITE_LOGO_ICON.getIcon(AppContext.getDisplayFontSize() * 3));
        defs.put("LoginibkeyNotificationIcon", LauncherImages.KEY_NOTIFICATION_ICON);
        if (flags == null) {
            StringUtils.prepare(new StringUtils[4]);
        }
    }

}
