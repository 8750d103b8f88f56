/*
 * Installs the classic look's Swing UIDefaults on top of ModernUIDefaults. Each install override
 * first lets the superclass write its entries and then writes the classic keys, so a key written
 * in both places keeps the value set here. Colors come partly from the palette passed in and
 * partly from fixed RGB values. Frame title colors depend on the static style flag in
 * ClassicPalette, the host platform reported by StringUtils and the StyleOverride system property.
 * Login screen icons are sized from AppContext's display font size.
 */
package obtator.jtscomponents.plaf.classic;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;

import obtator.AppContext;
import obtator.jtscomponents.plaf.ColorPalette;
import obtator.jtscomponents.plaf.ModernUIDefaults;
import obtator.jutils.ColorUtils;
import obtator.jutils.StringUtils;
import obtator.trader.common.LauncherImages;

public class ClassicDefaults extends ModernUIDefaults
{
	@Override
	public void installDefaults(UIDefaults d)
	{
		// The full superclass install runs first, so the tooltip pass below writes its ToolTip
		// entries after it, using the primary palette.
		super.installDefaults(d);
		installToolTip(d, primaryPalette());
	}

	@Override
	protected void installButton(UIDefaults uiDefaults, ColorPalette p)
	{
		super.installButton(uiDefaults, p);

		// This is a fixed color rather than a palette color, so the button background is the same
		// under every palette passed in.
		putAllPrefixed(uiDefaults, "Button",
		  new Object[] { ".background", new ColorUIResource(180, 200, 220) });

		uiDefaults.put("Button.renderButtonOutline", Boolean.TRUE);
	}

	@Override
	protected void installComboBox(UIDefaults uiDefaults, ColorPalette p)
	{
		super.installComboBox(uiDefaults, p);

		putAllPrefixed(uiDefaults, "ComboBox",
		  new Object[] { ".border", BorderFactory.createMatteBorder(1, 1, 1, 1, new Color(102, 102, 102)) });
	}

	@Override
	protected void installTextField(UIDefaults uiDefaults, ColorPalette p)
	{
		super.installTextField(uiDefaults, p);

		putAllPrefixed(uiDefaults, "TextField",
		  new Object[] { ".border", BorderFactory.createMatteBorder(1, 1, 1, 1, new Color(102, 102, 102)) });
	}

	@Override
	protected void installGraphicPanel(UIDefaults uiDefaults, ColorPalette p)
	{
		super.installGraphicPanel(uiDefaults, p);

		// Equal start and end colors mean the gradient does not change along its length. The panel
		// color still differs per palette: the 234 shade in ClassicBluePalette and beige in
		// ClassicLightPalette.
		uiDefaults.put("GraphicPanel.gradientBegin", p.getPanelColor());
		uiDefaults.put("GraphicPanel.gradientEnd", p.getPanelColor());
	}

	@Override
	protected void installHotKeyPopup(UIDefaults uiDefaults, ColorPalette p)
	{
		super.installHotKeyPopup(uiDefaults, p);

		putAllPrefixed(uiDefaults, "HotKeyPopup",
		  new Object[] { ".foreground", p.getTextColor(),
						 ".background", new ColorUIResource(255, 255, 200) });
	}

	@Override
	protected void installListItemHeader(UIDefaults uiDefaults, ColorPalette p)
	{
		super.installListItemHeader(uiDefaults, p);

		putAllPrefixed(uiDefaults, "ListItemHeader",
		  new Object[] { ".background", new Color(153, 204, 255) });
	}

	@Override
	protected void installMessageDialog(UIDefaults uiDefaults, ColorPalette p)
	{
		super.installMessageDialog(uiDefaults, p);

		// Same flat gradient as the graphic panel, here using the palette's base color.
		uiDefaults.put("MessageDialog.gradientBegin", p.getBaseColor());
		uiDefaults.put("MessageDialog.gradientEnd", p.getBaseColor());
	}

	@Override
	protected void installPanel(UIDefaults uiDefaults, ColorPalette p)
	{
		super.installPanel(uiDefaults, p);
	}

	@Override
	protected void installRootPane(UIDefaults uiDefaults, ColorPalette p)
	{
		super.installRootPane(uiDefaults, p);

		uiDefaults.put("RootPane.selectedBorderColor", new ColorUIResource(64, 64, 64));
		uiDefaults.put("RootPane.unselectedBorderColor", new ColorUIResource(167, 169, 172));
	}

	@Override
	protected void installFrameComponent(UIDefaults uiDefaults, ColorPalette p, String panels)
	{
		super.installFrameComponent(uiDefaults, p, panels);

		// Only the branch taken below fills some of these, and any left null are passed to
		// putAllPrefixed as null.
		ColorUIResource titleBackground = null;
		ColorUIResource titleForeground = null;
		ColorUIResource titleBackgroundLight = null;
		ColorUIResource unselectedTitleBackground = null;
		// This is the default for the unix and classic branches, and only the apple branch
		// replaces it. It comes from the secondary palette, not from p.
		Color unselectedTitleForeground = secondaryPalette().getLightShadeColor();

		boolean modernStyle = ClassicPalette.isModernStyle();

		// This is null when the property is unset. The comparisons below are written as
		// constant.equals(lf), so a null simply counts as no override.
		String lf = System.getProperties().getProperty("StyleOverride");

		// Platform detection always counts. The StyleOverride value, and for unix also
		// StringUtils.isUnix(), are consulted only in modern style.
		boolean appleStyle = StringUtils.isMac();
		if (modernStyle && !appleStyle)
		{
			appleStyle = "apple".equals(lf);
		}

		boolean unixStyle = StringUtils.isLinux();
		if (modernStyle && !unixStyle)
		{
			unixStyle = StringUtils.isUnix();
			if (!unixStyle)
			{
				unixStyle = "unix".equals(lf);
			}
		}

		String theme;
		// Apple also requires modern style. On a Mac in classic style this branch is skipped, and
		// the choice rests on StringUtils.isLinux() alone. Example: modern style on a non-Mac host
		// with StyleOverride=apple gives the apple theme.
		if (modernStyle && appleStyle)
		{
			titleBackground = new ColorUIResource(new Color(222, 222, 222));
			titleForeground = new ColorUIResource(Color.BLACK);
			unselectedTitleForeground = new ColorUIResource(Color.GRAY);
			theme = "apple";
		} else if (unixStyle)
		{
			// outside the modern style the platform check alone selects the unix title style
			titleBackground = new ColorUIResource(new Color(107, 138, 156));
			titleForeground = new ColorUIResource(Color.WHITE);
			theme = "unix";
		} else
		{
			// Only the classic theme sets the light title background and the unselected title
			// background. The other two themes leave both null.
			theme = "classic";
			titleForeground = new ColorUIResource(Color.WHITE);
			titleBackground = new ColorUIResource(new Color(10, 36, 106));
			titleBackgroundLight = new ColorUIResource(new Color(166, 202, 240));
			unselectedTitleBackground = new ColorUIResource(new Color(129, 129, 129));
		}

		// Next to the colors, titleStyle stores the chosen theme name as a string: apple, unix or
		// classic.
		putAllPrefixed(uiDefaults, panels,
		  new Object[] { ".titleBackground", titleBackground,
						 ".titleBackgroundLight", titleBackgroundLight,
						 ".titleForeground", titleForeground,
						 ".unselectedTitleBackground", unselectedTitleBackground,
						 ".titleStyle", theme,
						 ".unselectedTitleForeground", unselectedTitleForeground }
		  );

		if (StringUtils.getLookAndFeelOverride() == null)
		{
			ClassicPalette.setClassicStyle(!modernStyle);
		}
	}

	@Override
	protected void installSectionHeader(UIDefaults uiDefaults, ColorPalette p)
	{
		super.installSectionHeader(uiDefaults, p);

		putAllPrefixed(uiDefaults, "SectionHeader",
		  new Object[] { ".foreground", new ColorUIResource(Color.BLACK),
						 ".background", new ColorUIResource(0x00FFFFFF)
		  });
		// The single-int Color constructor uses only the low 24 bits as RGB and returns an opaque
		// color. The zero top byte therefore does not make these transparent, and the start color
		// is opaque white.
		uiDefaults.put("SectionHeader.gradientBegin", new ColorUIResource(0x00FFFFFF));
		uiDefaults.put("SectionHeader.gradientEnd", new ColorUIResource(0x00B8CFE5));
	}

	@Override
	protected void installTabbedPane(UIDefaults uiDefaults, ColorPalette p)
	{
		super.installTabbedPane(uiDefaults, p);

		putAllPrefixed(uiDefaults, "TabbedPane",
		  new Object[] { ".foreground", p.getTextColor() });
	}

	@Override
	protected void installToolBarButton(UIDefaults uiDefaults, ColorPalette p)
	{
		super.installToolBarButton(uiDefaults, p);

		putAllPrefixed(uiDefaults, "ToolBarButton",
		  new Object[] { ".lightest", new ColorUIResource(220, 220, 220),
						 ".lighter", new ColorUIResource(225, 225, 225),
						 ".darker", new ColorUIResource(205, 205, 205),
						 ".darkest", new ColorUIResource(175, 175, 175) });

		// This reads back the ToolBarButton values written just above, so it must stay after that
		// call. If moved earlier, the chart menu would get whatever the superclass left under
		// those keys, or null.
		uiDefaults.put("ChartMenu.gradientBegin", uiDefaults.get("ToolBarButton.lighter"));
		uiDefaults.put("ChartMenu.gradientEnd", uiDefaults.get("ToolBarButton.darker"));
	}

	@Override
	protected void installToolTip(UIDefaults uiDefaults, ColorPalette p)
	{
		super.installToolTip(uiDefaults, p);

		// The background comes from getInfoBackgroundColor, which is the fixed blue in
		// ClassicBluePalette and the secondary color in ClassicLightPalette.
		putAllPrefixed(uiDefaults, "ToolTip",
		  new Object[] { ".background", p.getInfoBackgroundColor(),
						 ".foreground", p.getTextColor(),
						 ".border", BorderFactory.createCompoundBorder(
							 BorderFactory.createLineBorder(new Color(99, 130, 191)),
							 BorderFactory.createEmptyBorder(2, 2, 2, 2)) });
	}

	@Override
	protected void installLoginColors(UIDefaults uiDefaults)
	{
		super.installLoginColors(uiDefaults);

		uiDefaults.put("ModernSystemblue", new Color(6, 123, 196));

		uiDefaults.put("LoginMoreOptionPanelPaper.background", new Color(235, 217, 220));
		uiDefaults.put("LoginMoreOptionPanel.background", Color.WHITE);

		uiDefaults.put("ModernTextFieldWaterMark.foreground", new Color(153, 153, 153));

		uiDefaults.put("ModernTextField.foreground", Color.BLACK);
		uiDefaults.put("ModernTextFieldCursor.foreground", Color.BLACK);

		uiDefaults.put("ModernsmallButton.background", new Color(204, 204, 204));

		uiDefaults.put("LoginToggleButton.background", new Color(117, 117, 117));
		uiDefaults.put("LoginToggleButtonunselected.foreground", new Color(136, 146, 136));
		uiDefaults.put("LoginToggleButtonselected.foreground", Color.WHITE);

		uiDefaults.put("ModernprimaryText.foreground", Color.BLACK);
		uiDefaults.put("ModernsecondaryText.foreground", new Color(68, 68, 68));

		uiDefaults.put("login.foreground", new Color(68, 68, 68));

		uiDefaults.put("LoginLanguageSelection.background", Color.WHITE);
		uiDefaults.put("LoginLanguageSelectionSelected.background", new Color(204, 228, 243));

		// The style flag is read once here and used only by the closing check, after all images
		// are installed.
		boolean modernStyle = ClassicPalette.isModernStyle();
		uiDefaults.put("ModernlanguageBottomPanel.foreground", new Color(153, 153, 153));
		uiDefaults.put("ModernlanguageBottomPanel.border", ColorUtils.ensureTranslucency(new Color(0, 0, 0, 42)));

		uiDefaults.put("LoginAuthenticationScreen.background", new Color(238, 238, 238));
		uiDefaults.put("LoginAuthenticationSMS.foreground", Color.BLACK);
		uiDefaults.put("ModernauthenticationSmsCancelButton.background", new Color(204, 204, 204));
		uiDefaults.put("ModernreadOnlyTextArea.foreground", new Color(102, 102, 102));

		uiDefaults.put("ModernLaucherText.foreground", Color.BLACK);
		uiDefaults.put("ModernauthenticationSmsHelp.foreground", new Color(102, 102, 102));
		uiDefaults.put("LoginAuthenticationSMSInstruction.foreground", new Color(102, 102, 102));


		uiDefaults.put("ModernLink.foreground", new Color(6, 123, 196));

		uiDefaults.put("ModernonScreenKeyboard.background", Color.WHITE);

		// The float constructor takes alpha as a fraction, and 0.16f becomes (int)(0.16 * 255 +
		// 0.5) = 41 of 255, a faint black.
		uiDefaults.put("ModernDialogDefaultdivider.foreground", new Color(0, 0, 0, 0.16f));

		// Images
		uiDefaults.put("ModernLogindefaultLive.backgroundimage", LauncherImages.LOGIN_LIVE_BACKGROUND);
		uiDefaults.put("ModernLogindefaultPaper.backgroundimage", LauncherImages.LOGIN_PAPER_BACKGROUND);
		uiDefaults.put("ModernIBLogo", LauncherImages.APP_LOGO);
		// Each getIcon call reads AppContext.getDisplayFontSize() again and passes it as the
		// requested size.
		uiDefaults.put("ModernLoginusernameIcon", LauncherImages.USERNAME_ICON.getIcon(AppContext.getDisplayFontSize()));
		uiDefaults.put("ModernLoginpasswordIcon", LauncherImages.PASSWORD_ICON.getIcon(AppContext.getDisplayFontSize()));
		uiDefaults.put("ModernLoginshowpasswordIcon", LauncherImages.SHOW_PASSWORD_ICON.getIcon(AppContext.getDisplayFontSize()));
		uiDefaults.put("ModernLoginhidepasswordIcon", LauncherImages.HIDE_PASSWORD_ICON.getIcon(AppContext.getDisplayFontSize()));
		uiDefaults.put("ModernlanguageSelectedIcon", LauncherImages.LANGUAGE_SELECTED_ICON.getIcon(AppContext.getDisplayFontSize()));
		uiDefaults.put("ModernMorePanelExpandIcon", LauncherImages.MORE_PANEL_EXPAND_ICON.getIcon(AppContext.getDisplayFontSize()));
		uiDefaults.put("ModernMorePanelCollapseIcon", LauncherImages.MORE_PANEL_COLLAPSE_ICON.getIcon(AppContext.getDisplayFontSize()));
		uiDefaults.put("ModernMorePanelRightExpandIcon", LauncherImages.MORE_PANEL_RIGHT_EXPAND_ICON.getIcon(AppContext.getDisplayFontSize()));
		uiDefaults.put("ModernMorePanelRightCollapseIcon", LauncherImages.MORE_PANEL_RIGHT_COLLAPSE_ICON.getIcon(AppContext.getDisplayFontSize()));

		uiDefaults.put("ModernhelpIcon", LauncherImages.HELP_ICON.getIcon(AppContext.getDisplayFontSize()));
		uiDefaults.put("ModerninfoIcon", LauncherImages.INFO_ICON.getIcon(AppContext.getDisplayFontSize()));
		uiDefaults.put("ModernreadonlyIcon", LauncherImages.READONLY_ICON.getIcon(AppContext.getDisplayFontSize()));
		uiDefaults.put("ModernonScreenKeyboardunselected", LauncherImages.KEYBOARD_UNSELECTED_ICON.getIcon(AppContext.getDisplayFontSize()));
		uiDefaults.put("ModernonScreenKeyboardselected", LauncherImages.KEYBOARD_SELECTED_ICON.getIcon(AppContext.getDisplayFontSize()));
		// These two keyboard entries are stored as the LauncherImages values themselves with no
		// getIcon sizing, as are the background images and the logo above.
		uiDefaults.put("ModernKeyboardshift", LauncherImages.KEYBOARD_SHIFT_ICON);
		uiDefaults.put("ModernKeyboardspecialChar", LauncherImages.KEYBOARD_SPECIAL_CHAR_ICON);


		// Worked sizes for a display font size of 12: caps lock 12 + 4 = 16, language 12 * 2 = 24,
		// and both product logos 12 * 3 = 36.
		uiDefaults.put("ModernLogincaplock", LauncherImages.CAPS_LOCK_ICON.getIcon(AppContext.getDisplayFontSize() + 4));

		uiDefaults.put("LoginsearchIcon", LauncherImages.SEARCH_ICON.getIcon(AppContext.getDisplayFontSize()));
		uiDefaults.put("LoginlanguageIcon", LauncherImages.LANGUAGE_ICON.getIcon(AppContext.getDisplayFontSize() * 2));

		uiDefaults.put("LoginprologoIcon", LauncherImages.PRO_LOGO_ICON.getIcon(AppContext.getDisplayFontSize() * 3));
		uiDefaults.put("LoginlitelogoIcon", LauncherImages.LITE_LOGO_ICON.getIcon(AppContext.getDisplayFontSize() * 3));
		uiDefaults.put("LoginibkeyNotificationIcon", LauncherImages.KEY_NOTIFICATION_ICON);
		if (!modernStyle)
		{
			StringUtils.initialize(new StringUtils[5]);
		}
	}

	@Override
	protected void installComponent(UIDefaults d, ColorPalette p, String prefix)
	{
		// The four bevel keys are added under the given prefix after the superclass has written
		// its entries for it.
		super.installComponent(d, p, prefix);

		// When p is a ClassicPalette, its final getters map light to the lightest role, highlight
		// to the shadow role, shadow to the highlight role and darkShadow to the accent. For
		// ClassicBluePalette that gives 174, 194, 234 and 255 per channel.
		d.putDefaults(new Object[]
            {
			 prefix + ".light", p.getBevelLightColor(),
			 prefix + ".highlight", p.getBevelHighlightColor(),
			 prefix + ".shadow", p.getBevelShadowColor(),
			 prefix + ".darkShadow", p.getBevelDarkShadowColor(),
		});
	}
}
