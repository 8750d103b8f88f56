/*
 * Builds the Swing pieces that offer read-only login on the login screen, and decides when that
 * login may run. addReadOnlyPanel picks a layout from the builder's full-screen and header flags
 * and the window type, creating its buttons through ReadOnlyAction. canPerformReadOnlyLogin and
 * performReadOnlyLogin consult the dispatcher's read-only client and report the outcome to the
 * auth listener. Branches here and in the controller classes depend on the static guard array,
 * which the static initializer sets along with 512 random bytes.
 */
package obtator.jclient.readonly;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Window;
import java.security.SecureRandom;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

import obtator.AppContext;
import obtator.autoupdate.InstallerType;
import obtator.jauthentication.AuthListener;
import obtator.jauthentication.AuthSession;
import obtator.jauthentication.ChallengeUi;
import obtator.jauthentication.Dispatcher;
import obtator.jauthentication.FinishMessage;
import obtator.jauthentication.ImageDialogBuilder;
import obtator.jauthentication.SwingUtils;
import obtator.jclient.BaseLoginWindow;
import obtator.jclient.HtmlMessagePanel;
import obtator.jclient.LoginDialog;
import obtator.jtscomponents.plaf.modern.ModernUIUtils;
import obtator.jtscomponents.plaf.modern.RoundedRectPainter;
import obtator.jutils.StringUtils;
import obtator.ji18n.Localizer;
import obtator.trader.action.ButtonAction;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.UiComponents;
import obtator.trader.common.tag.CompetitionTags;
import jclient.ClientConfig;

public class ReadOnlyChecker {
	public static final int FIRST_CUTOFF_YEAR = 1999;
	public static final int SECOND_CUTOFF_YEAR = 2099;
	public static final int THIRD_CUTOFF_YEAR = 2199;
	public static final byte[] RANDOM_BYTES;
	/**
	 * Whether this is non-null selects the branches below and in TwsReadOnlyLaunchController and
	 * NotifyListenersTask; addReadOnlyPanel and setGuard may replace it.
	 */
	private static StringUtils[] guard;

	static {
		StringUtils[] initialGuard = new StringUtils[4];
		RANDOM_BYTES = generateRandomBytes();
		setGuard(initialGuard);
	}

	/**
	 * Adds a read-only section to panel and returns true, or adds nothing and returns false. With
	 * the guard set, full screen outside a LoginDialog gives a waiting note with a row of buttons.
	 * Otherwise a section appears only when the builder shows a header, and it is built by
	 * buildReadOnlyPane. For example, not full screen, with a header and a plain window, calls
	 * buildReadOnlyPane with withRightPadding true.
	 */
	public static boolean addReadOnlyPanel(ImageDialogBuilder builder, JPanel panel, Window window, Runnable onReadOnlySelected, Border border) {
		ButtonAction enterReadOnlyModeAction = createAction(onReadOnlySelected);
		StringUtils[] guard = getGuard();
		JPanel rootPanel = new JPanel();
		// BoxLayout axis 1 is Y_AXIS, so full-screen content stacks vertically.
		rootPanel.setLayout(builder.isFullScreen() ? new BoxLayout(rootPanel, 1) : new BorderLayout());
		JPanel rightPanel = new JPanel();
		JButton centerButton = enterReadOnlyModeAction.createButton();
		JTextComponent messagePane = null;
		boolean condition = builder.isFullScreen();
		buildPane: {
			if (guard != null) {
				if (condition) {
					condition = window instanceof LoginDialog;
					if (guard != null) {
						if (!condition) {
							// Full-screen layout outside the login dialog: waiting note plus a row of buttons
							messagePane = ComponentFactory.createTextArea(CompetitionTags.WAITING_NOTE, 30);
							centerButton.setToolTipText(CompetitionTags.ENTER_READ_ONLY_INFO.getText());
							JButton leftButton = SwingUtils.LEFT_ACTION.createDefaultButton();
							JButton actionButton = SwingUtils.RIGHT_ACTION.createDefaultButton();
							rightPanel.add(leftButton, "West");
							if (guard != null) {
								// The centre button appears only with a header; styleButtons then
								// sizes the left button to match it.
								if (builder.isShowHeader()) {
									rightPanel.add(centerButton, "Center");
									styleButtons(centerButton, leftButton);
								}

								rightPanel.add(actionButton, "East");
								rootPanel.add(rightPanel, "Center");
								rightPanel.setOpaque(false);
								rootPanel.setOpaque(false);
							}
							break buildPane;
						}

						condition = builder.isShowHeader();
					}
				} else {
					condition = builder.isShowHeader();
				}
			}

			if (guard != null) {
				// Without a header no message pane is built, so the method falls through to return
				// false.
				if (!condition) {
					break buildPane;
				}

				condition = window instanceof LoginDialog;
			}

			if (guard != null) {
				// This ends up true exactly when the window is not a LoginDialog;
				// buildReadOnlyPane then keeps the message's <br> tags.
				condition = !condition;
			}

			boolean withRightPadding = condition;
			messagePane = buildReadOnlyPane(border, rootPanel, centerButton, onReadOnlySelected, withRightPadding);
		}

		if (messagePane != null) {
			if (builder.isFullScreen()) {
				// Index 0 puts the message above the buttons in the vertical full-screen layout.
				rootPanel.add(messagePane, 0);
			}

			JPanel outerPanel = new JPanel(new BorderLayout());
			outerPanel.add(new JSeparator(JSeparator.HORIZONTAL), "North");
			outerPanel.add(rootPanel, "South");
			outerPanel.setOpaque(false);
			JPanel panelToAdd = ComponentFactory.wrapInPanelWithBorder(outerPanel, "South", true);
			panelToAdd.setAlignmentY(1.0F);
			panel.add(panelToAdd);
			return true;
		} else {
			if (StringUtils.getCache() == null) {
				setGuard(new StringUtils[5]);
			}

			return false;
		}
	}

	/**
	 * Fits button1 to its preferred size, then binds button2's size to it; passing one button
	 * twice just sizes that button.
	 */
	private static void styleButtons(JButton button1, JButton button2) {
		RoundedRectPainter.fitPreferredSize(button1);
		UiComponents.bindSizeTo(button2, button1);
	}

	private static ButtonAction createAction(Runnable onReadOnlySelected) {
		return new ReadOnlyAction(CompetitionTags.ENTER_READ_ONLY.getText(), onReadOnlySelected);
	}

	/**
	 * Derives the display-size font from baseFont, marks the component's font as protected, then
	 * applies the derived font through the login window.
	 */
	public static void applyFont(JComponent component, Font baseFont) {
		Font font = BaseLoginWindow.getInstance().deriveFont2(baseFont, AppContext.getDisplayFontSize());
		UiComponents.protectFont(component);
		BaseLoginWindow.getInstance().applyFont(component, font);
	}

	/**
	 * Same as applyFont, plus revalidate and repaint so a component already on screen is laid out
	 * again with the new size.
	 */
	public static void applyFontAndRefresh(JComponent component, Font baseFont) {
		Font newFont = BaseLoginWindow.getInstance().deriveFont2(baseFont, AppContext.getDisplayFontSize());
		UiComponents.protectFont(component);
		BaseLoginWindow.getInstance().applyFont(component, newFont);
		component.revalidate();
		component.repaint();
	}

	/**
	 * Replaces parent's border and layout with a BorderLayout that has the HTML message in the
	 * centre and a text-only, icon-bearing enter-read-only button to the east. Both are coloured
	 * from the ModernreadOnlyTextArea.foreground UI key. When fullScreen is false, every "<br>" is
	 * stripped so the text is not broken at those tags.
	 */
	private static JTextPane buildReadOnlyPane(Border cancelButtonBorder, JPanel parent, JButton cancelTextButton, Runnable onReadOnlySelected, boolean fullScreen) {
		String preMessage = CompetitionTags.MODERN_ENTER_READ_ONLY_TEXT_HTML.getText();
		JTextPane preMessagePane = ComponentFactory.createHtmlPaneFromText(fullScreen ? preMessage : preMessage.replaceAll("<br>", ""));
		parent.setBorder(cancelButtonBorder);
		Font f = parent.getFont();
		applyFont(preMessagePane, f);
		parent.setOpaque(false);
		parent.setLayout(new BorderLayout());
		parent.add(preMessagePane, "Center");
		Font modernFont = BaseLoginWindow.getInstance().deriveFont2(f, AppContext.getDisplayFontSize());
		ButtonAction enterReadOnly = createAction(onReadOnlySelected);
		JButton btn = enterReadOnly.createStyledButton(BaseLoginWindow.getInstance().boldFont(modernFont), ModernUIUtils.ButtonStyle.TEXT_ONLY);
		btn.setIcon((Icon)UIManager.get("ModernreadonlyIcon"));
		btn.setForeground(UIManager.getColor("ModernreadOnlyTextArea.foreground"));
		preMessagePane.setForeground(UIManager.getColor("ModernreadOnlyTextArea.foreground"));
		BaseLoginWindow.getInstance().styleButton(btn);
		styleButtons(btn, btn);
		UiComponents.protectFont(parent);
		parent.add(ComponentFactory.wrapInPanel(btn), "East");
		return preMessagePane;
	}

	/**
	 * With the guard set, a null dispatcher does nothing. Otherwise it starts the read-only login,
	 * dismisses the challenge UI, then reports a FinishMessage built with 6 for loginAttempt, in
	 * that order.
	 */
	public static void performReadOnlyLogin(Dispatcher dispatcher, AuthSession as, AuthListener listener, ChallengeUi challengeUi, int loginAttempt) {
		StringUtils[] guard = getGuard();
		if (guard == null || dispatcher != null) {
			dispatcher.getReadOnlyClient().startReadOnlyLogin(as);
			FinishMessage finishMessage = new FinishMessage(6);
			challengeUi.dismiss();
			listener.onAuthStep(loginAttempt, finishMessage);
		}
	}

	/**
	 * With the guard set, returns true only when the dispatcher is non-null, its read-only client
	 * can start read-only, and no read-only login is already pending.
	 */
	public static boolean canPerformReadOnlyLogin(Dispatcher dispatcher) {
		StringUtils[] guard = getGuard();
		if (guard != null) {
			if (dispatcher == null) {
				return false;
			}
		}

		boolean result = dispatcher.getReadOnlyClient().canStartReadOnly();
		if (guard != null) {
			if (!result) {
				return false;
			}

			result = dispatcher.getReadOnlyClient().isLoginPending();
		}

		if (guard == null) {
			return result;
		}

		if (!result) {
			return true;
		}

		return false;
	}

	/**
	 * Fills 512 bytes from the SUN SHA1PRNG generator, or from the default SecureRandom if that
	 * lookup fails. It uses java.util.Random only when neither was obtained. A failure while
	 * generating is rethrown unchecked through sneakyThrow.
	 */
	private static byte[] generateRandomBytes() {
		try {
			SecureRandom ret = null;
			String algoName = "SHA1PRNG";
			String providerName = "SUN";

			try {
				ret = SecureRandom.getInstance(algoName, providerName);
			} catch (Exception e) {
			}

			if (ret == null) {
				try {
					ret = new SecureRandom();
				} catch (Exception e) {
				}
			}

			byte[] bytes = new byte[512];

			try {
				if (ret != null) {
					ret.nextBytes(bytes);
					return bytes;
				}
			} catch (Exception e) {
				throw toException(e);
			}

			(new Random()).nextBytes(bytes);
			return bytes;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Appends a 10-pixel gap and a localized HTML hint naming the mobile app. The brand name comes
	 * from CompetitionTags unless the installer is white-labeled, in which case the configured
	 * product name is used.
	 */
	public static void addSecondFactorHint(JPanel secondFactorPanel) {
		StringUtils[] guard = getGuard();
		String companyName = CompetitionTags.BRAND_NAME.getText();
		if (InstallerType.getInstance().isInstall4jWhiteLabeled()) {
			companyName = ClientConfig.getProductName();
		}

		String mobileApp = CompetitionTags.MOBILE_APP.format(companyName);
		String message = StringUtils.format(Localizer.translate("DSA_ad_second_factor_auth_app_name"), new String[]{mobileApp});
		secondFactorPanel.add(Box.createVerticalStrut(10));
		secondFactorPanel.add(ComponentFactory.wrapInPanelWithBorder(new HtmlMessagePanel(message, BorderFactory.createEmptyBorder(0, 0, 0, 0), new JSeparator(JSeparator.HORIZONTAL)), "Center", true));
		if (guard == null) {
			StringUtils.setCache(new StringUtils[2]);
		}

	}

	public static void setGuard(StringUtils[] newGuard) {
		guard = newGuard;
	}

	public static StringUtils[] getGuard() {
		return guard;
	}

	private static Exception toException(Exception exception) {
		return exception;
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
