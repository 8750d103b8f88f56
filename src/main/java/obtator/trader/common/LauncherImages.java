/*
 * Holds every launcher image as a public BasicImage constant that pairs a resource name with the
 * one shared SOURCE, so all named images load through the same source; NOTHING alone has neither a
 * name nor a source. FrameDecorator takes APP_ICON as the window icon, and LayoutHelper puts
 * LOGO_IMAGE's icon in the splash logo label.
 */
package obtator.trader.common;

/**
 * The catalogue of the images the launcher draws. Each is loaded by name from the image path of
 * BasicImage (images/ next to it) and scaled to the size it is asked for.
 */
public final class LauncherImages {

    /** Tracked, so every image is fully loaded when it is handed out. */
    private static final ImageSource SOURCE = new CachingImageSource(true);

    /** No image: getImage() and getIcon() return null. */
    public static final BasicImage NOTHING = new BasicImage(null);

    // window and dialog images
    public static final BasicImage APP_ICON = new BasicImage("app-icon", SOURCE);
    public static final BasicImage WARNING = new BasicImage("warning", SOURCE);
    /**
     * ERROR and the ICON below load files whose names differ from the constant names; only the
     * string argument decides which image is read.
     */
    public static final BasicImage ERROR = new BasicImage("error-icon", SOURCE);
    public static final BasicImage ICON = new BasicImage("competing-session", SOURCE);
    public static final BasicImage NO_CONNECTION_ICON = new BasicImage("no-connection", SOURCE);

    // splash
    public static final BasicImage CLOSE_ICON = new BasicImage("splash-close", SOURCE);
    public static final BasicImage AUTH_ICON = new BasicImage("splash-auth", SOURCE);
    public static final BasicImage WELCOME_IMAGE = new BasicImage("splash-welcome", SOURCE);
    public static final BasicImage LOGO_IMAGE = new BasicImage("splash-logo", SOURCE);
    public static final BasicImage BANNER_IMAGE = new BasicImage("splash-banner", SOURCE);

    // login window
    public static final BasicImage LOGIN_LIVE_BACKGROUND = new BasicImage("login-live-background", SOURCE);
    /**
     * The live and paper backgrounds are two separate images under their own names; a caller
     * chooses one, and neither constant falls back to the other.
     */
    public static final BasicImage LOGIN_PAPER_BACKGROUND = new BasicImage("login-paper-background", SOURCE);
    public static final BasicImage APP_LOGO = new BasicImage("app-logo", SOURCE);
    public static final BasicImage USERNAME_ICON = new BasicImage("login-username", SOURCE);
    public static final BasicImage PASSWORD_ICON = new BasicImage("login-password", SOURCE);
    /**
     * SHOW and HIDE password icons form a pair, as do the expand and collapse icons below; each
     * half is a separate image loaded under its own name.
     */
    public static final BasicImage SHOW_PASSWORD_ICON = new BasicImage("login-show-password", SOURCE);
    public static final BasicImage HIDE_PASSWORD_ICON = new BasicImage("login-hide-password", SOURCE);
    public static final BasicImage LANGUAGE_SELECTED_ICON = new BasicImage("language-selected", SOURCE);
    /**
     * Expand and collapse icons come in a plain and a right-hand variant, four images in all, each
     * loaded by its own name.
     */
    public static final BasicImage MORE_PANEL_EXPAND_ICON = new BasicImage("more-expand", SOURCE);
    public static final BasicImage MORE_PANEL_COLLAPSE_ICON = new BasicImage("more-collapse", SOURCE);
    public static final BasicImage MORE_PANEL_RIGHT_EXPAND_ICON = new BasicImage("more-right-expand", SOURCE);
    public static final BasicImage MORE_PANEL_RIGHT_COLLAPSE_ICON = new BasicImage("more-right-collapse", SOURCE);
    public static final BasicImage HELP_ICON = new BasicImage("help", SOURCE);
    public static final BasicImage INFO_ICON = new BasicImage("info", SOURCE);
    public static final BasicImage READONLY_ICON = new BasicImage("read-only", SOURCE);
    /**
     * Selected and unselected keyboard states are separate images rather than one image drawn two
     * ways.
     */
    public static final BasicImage KEYBOARD_UNSELECTED_ICON = new BasicImage("keyboard-unselected", SOURCE);
    public static final BasicImage KEYBOARD_SELECTED_ICON = new BasicImage("keyboard-selected", SOURCE);
    public static final BasicImage KEYBOARD_SHIFT_ICON = new BasicImage("keyboard-shift", SOURCE);
    public static final BasicImage KEYBOARD_SPECIAL_CHAR_ICON = new BasicImage("keyboard-special-char", SOURCE);
    public static final BasicImage KEYBOARD_SYMBOLS_ICON = new BasicImage("keyboard-symbols", SOURCE);
    public static final BasicImage CAPS_LOCK_ICON = new BasicImage("caps-lock", SOURCE);
    public static final BasicImage SEARCH_ICON = new BasicImage("search", SOURCE);
    public static final BasicImage LANGUAGE_ICON = new BasicImage("language", SOURCE);
    /**
     * PRO and LITE logos are two separate images under distinct names.
     */
    public static final BasicImage PRO_LOGO_ICON = new BasicImage("pro-logo", SOURCE);
    public static final BasicImage LITE_LOGO_ICON = new BasicImage("lite-logo", SOURCE);
    /**
     * Like the other login icons, this names a file in the image path, which must exist under that
     * exact name.
     */
    public static final BasicImage KEY_NOTIFICATION_ICON = new BasicImage("key-notification", SOURCE);

    // title bar
    public static final BasicImage PUSH_IN_ICON = new BasicImage("push-in", SOURCE);
    public static final BasicImage PUSH_OUT_ICON = new BasicImage("push-out", SOURCE);
    public static final BasicImage HELP_SHORTCUT = new BasicImage("help-shortcut", SOURCE);

    /**
     * Private and empty, since the class only carries static constants and is never instantiated.
     */
    private LauncherImages() {
    }
}
