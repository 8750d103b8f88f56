/*
 * Holds the fixed set of text keys used by the login, competing-session, two-factor and settings
 * dialogs. Each key is wrapped once in a ConnectionStatus, so callers get translated text from
 * toDisplayString or toString on the constant. On its first lookup, DefaultBaseTagFactory reads
 * every public static Tag field here by reflection and indexes them by key. The objects below are
 * therefore also what TagRegistry.getTag returns for these strings while that factory is in use.
 */
package obtator.trader.common.tag;

/**
 * Serves only as a holder of constants. Every field is public static final, so the getFields scan
 * in DefaultBaseTagFactory sees each one.
 */
public class CompetitionTags {

	/**
	 * The key is the literal string NULL, not a null reference. Its text is whatever Localizer
	 * holds for that string.
	 */
	public static final ConnectionStatus NULL = new ConnectionStatus("NULL");
	/**
	 * Also exposed below as OK_LABEL. Both names refer to one object, so the factory map gets one
	 * entry and logs no duplicate warning for them.
	 */
	public static final ConnectionStatus OK = new ConnectionStatus("OK");
	/**
	 * Also reached as LOGIN_MESSAGE and LOGIN_MSG, so changing this key changes the text behind
	 * all three names.
	 */
	public static final ConnectionStatus COMPETING_SESSION_MSG = new ConnectionStatus("Competing_session_msg");
	/**
	 * Dialogs read this object as SWITCH_RO_TO_RW_CAPTION.
	 */
	public static final ConnectionStatus COMPETING_SESSION_SWITCH_TO_RW_MSG = new ConnectionStatus("Competing_session_switch_to_rw_msg");
	/**
	 * The factory matches keys as exact strings, so spelling and case here must match what callers
	 * pass to TagRegistry.getTag. For example, getTag("Trading_Login_Handoff") returns this
	 * object. getTag("trading_login_handoff") finds nothing, logs a warning and gets a fresh
	 * ConnectionStatus.
	 */
	public static final ConnectionStatus TRADING_LOGIN_HANDOFF = new ConnectionStatus("Trading_Login_Handoff");
	public static final ConnectionStatus TRANSFER_AUTHENTICATION_TO_OTHER_SESSION = new ConnectionStatus("Transfer_Authentication_To_Other_Session");
	public static final ConnectionStatus DISCONNECT_OTHER_SESSION = new ConnectionStatus("Disconnect_Other_Session");
	/**
	 * CANCEL_CAPTION and CLOSE_OPTION both point here, while CANCEL_LABEL points to CANCEL and
	 * CLOSE_CAPTION to CLOSE. Editing this key changes both of the first two captions but neither
	 * of the others.
	 */
	public static final ConnectionStatus EXIT_APPLICATION = new ConnectionStatus("Exit_Application");
	/**
	 * Dialogs read this object as DETAILS_LINE.
	 */
	public static final ConnectionStatus IP_CONNECTED = new ConnectionStatus("IP_connected");
	public static final ConnectionStatus APPLY = new ConnectionStatus("Apply");
	public static final ConnectionStatus CANCEL = new ConnectionStatus("Cancel");
	/**
	 * CONTINUE_CAPTION and CONTINUE_INITIAL_CAPTION are both this same object.
	 */
	public static final ConnectionStatus CONTINUE_LOGIN = new ConnectionStatus("Continue_Login");
	/**
	 * CONTINUE_RECONNECT_CAPTION points here rather than to CONTINUE_LOGIN.
	 */
	public static final ConnectionStatus RECONNECT_THIS_SESSION = new ConnectionStatus("Reconnect_This_Session");
	public static final ConnectionStatus OPEN_KEYBOARD = new ConnectionStatus("Open_keyboard");
	public static final ConnectionStatus CLOSE_KEYBOARD = new ConnectionStatus("Close_keyboard");
	/**
	 * Dialogs show this object as LOGIN_TITLE.
	 */
	public static final ConnectionStatus EXISTING_SESSION_DETECTED = new ConnectionStatus("Existing_session_detected");
	public static final ConnectionStatus YOUR_OTHER_SESSION_WAS_CONVERTED_TO_READ_WRITE = new ConnectionStatus("Your_other_session_was_converted_to_read_write");
	/**
	 * Unlike most keys here, this one starts with a lower-case letter. The string goes to
	 * Localizer unchanged and must be requested exactly as written.
	 */
	public static final ConnectionStatus IB_SYSTEM_STATUS = new ConnectionStatus("ib_system_status");
	/**
	 * Dialogs read this object as DOWNLOADING.
	 */
	public static final ConnectionStatus DOWNLOADING_TWS_JARS = new ConnectionStatus("Downloading_tws_jars");
	/**
	 * Despite its name, this is an ordinary key. An unmatched string never yields this object,
	 * because DefaultBaseTagFactory answers a missing key with a new ConnectionStatus carrying
	 * that string.
	 */
	public static final ConnectionStatus UNKNOWN = new ConnectionStatus("Unknown");
	public static final ConnectionStatus ACCESSIBLE = new ConnectionStatus("Accessible");
	public static final ConnectionStatus ACCESSIBLE_UNTRUSTED = new ConnectionStatus("Accessible_Untrusted");
	public static final ConnectionStatus NOT_ACCESSIBLE = new ConnectionStatus("Not_Accessible");
	public static final ConnectionStatus UNAVAILABLE = new ConnectionStatus("Unavailable");
	public static final ConnectionStatus LOADING = new ConnectionStatus("Loading");
	/**
	 * The dialogs' RECONNECT_OPTION.
	 */
	public static final ConnectionStatus RELOGIN = new ConnectionStatus("Relogin");
	/**
	 * The dialogs' RECONNECT_TITLE.
	 */
	public static final ConnectionStatus RELOGIN_IS_REQUIRED = new ConnectionStatus("Relogin_Is_Required");
	/**
	 * The dialogs' RECONNECT_MESSAGE.
	 */
	public static final ConnectionStatus CONNECTION_LOST_CONFIRM_RELOGIN_MSG = new ConnectionStatus("Connection_Lost_Confirm_Relogin_Msg");
	public static final ConnectionStatus UNABLE_TO_ESTABLISH_SECURE_CONNECTION = new ConnectionStatus("Unable_to_establish_secure_connection");
	/**
	 * Lower-case keys like this one and the next are kept verbatim, both in the factory map and in
	 * Localizer calls.
	 */
	public static final ConnectionStatus CERTIFICATE_EXPIRED_SYSTEM_TIME_POSSIBLY_OFF = new ConnectionStatus("certificate_expired_system_time_possibly_off");
	public static final ConnectionStatus CERTIFICATE_NOT_YET_VALID_SYSTEM_TIME_POSSIBLY_OFF = new ConnectionStatus("certificate_not_yet_valid_system_time_possibly_off");
	public static final ConnectionStatus NO_HTTPS_CONNECTIVITY = new ConnectionStatus("No_HTTPS_Connectivity");
	public static final ConnectionStatus NO_INTERNET_CONNECTIVITY = new ConnectionStatus("No_Internet_Connectivity");
	/**
	 * This object is shared by CONTINUE_RO_CAPTION and READ_ONLY_TITLE.
	 */
	public static final ConnectionStatus ENTER_READ_ONLY = new ConnectionStatus("Enter_Read_Only");
	/**
	 * Dialogs read this object as READ_ONLY_MSG.
	 */
	public static final ConnectionStatus ENTER_READ_ONLY_INFO = new ConnectionStatus("Enter_Read_Only_Info");
	public static final ConnectionStatus WAITING_NOTE = new ConnectionStatus("Waiting_Note");
	/**
	 * An _HTML key is a separate entry from its plain partner, so the factory and Localizer treat
	 * WAITING_NOTE and WAITING_NOTE_HTML as two unrelated keys.
	 */
	public static final ConnectionStatus WAITING_NOTE_HTML = new ConnectionStatus("Waiting_Note_HTML");
	public static final ConnectionStatus SSL_CONNECTION_NOT_AVAILABLE = new ConnectionStatus("SSL_connection_not_available");
	/**
	 * This key and the next two back the IMAGE_CHALLENGE_TITLE, IMAGE_CHALLENGE_ALT_HINT and
	 * IMAGE_CHALLENGE_HINT names below.
	 */
	public static final ConnectionStatus PASSCODE_CARD_TITLE = new ConnectionStatus("Passcode_Card_Title");
	public static final ConnectionStatus PASSCODE_TEXT = new ConnectionStatus("Passcode_Text");
	public static final ConnectionStatus PASSCODE_TEXT_HTML = new ConnectionStatus("Passcode_Text_HTML");
	public static final ConnectionStatus SECOND_FACTOR_AUTH = new ConnectionStatus("Second_Factor_Auth");
	public static final ConnectionStatus SMS_DIALOG_PHONE_TEXT_INFO = new ConnectionStatus("SMS_Dialog_Phone_Text_Info");
	/**
	 * Differs from SMS_DIALOG_ENTER_CODE_INFO_APP_NAME further down only by the word "with". They
	 * are distinct keys and distinct objects, and the factory keeps both.
	 */
	public static final ConnectionStatus SMS_DIALOG_ENTER_CODE_INFO_WITH_APP_NAME = new ConnectionStatus("SMS_Dialog_Enter_Code_Info_with_app_name");
	public static final ConnectionStatus PICK_YOUR_DELIVERY_METHOD = new ConnectionStatus("Pick_your_delivery_method");
	public static final ConnectionStatus REQUEST_NEW_SECURITY_CODE = new ConnectionStatus("Request_new_Security_Code");
	/**
	 * Dialogs read this object as SMS_CODE_TITLE.
	 */
	public static final ConnectionStatus SECURITY_CODE_DIALOG_TITLE = new ConnectionStatus("Security_code_dialog_title");
	public static final ConnectionStatus TEXT = new ConnectionStatus("Text");
	public static final ConnectionStatus VOICE = new ConnectionStatus("Voice");
	public static final ConnectionStatus MODERN_SMS_DIALOG_PHONE_TEXT = new ConnectionStatus("Modern_SMS_Dialog_Phone_Text");
	public static final ConnectionStatus SMS_DIALOG_PHONE_TEXT_DETAILED_INFO = new ConnectionStatus("SMS_Dialog_Phone_Text_Detailed_Info");
	public static final ConnectionStatus MODERN_ENTER_READ_ONLY_TEXT_HTML = new ConnectionStatus("Modern_Enter_Read_Only_Text_HTML");
	/**
	 * Dialogs read this object as BRAND_NAME.
	 */
	public static final ConnectionStatus IBKR = new ConnectionStatus("IBKR");
	public static final ConnectionStatus TRY_AGAIN = new ConnectionStatus("Try_Again");
	public static final ConnectionStatus DEMO_USER_IS_NOT_ALLOCATED = new ConnectionStatus("Demo_user_is_not_allocated");
	public static final ConnectionStatus DEMO_USER_IS_NOT_ALLOCATED_RECONNECT = new ConnectionStatus("Demo_user_is_not_allocated_reconnect");
	public static final ConnectionStatus DEMO_USER_IS_NOT_ALLOCATED_DIALOG_HEADER = new ConnectionStatus("Demo_user_is_not_allocated_dialog_header");
	public static final ConnectionStatus PROD_PAPER_INVALID_CHOICE = new ConnectionStatus("PROD_PAPER_INVALID_CHOICE");
	public static final ConnectionStatus NO_PAPER_MAPPING = new ConnectionStatus("NO_PAPER_MAPPING");
	public static final ConnectionStatus MULTIPLE_PAPER_ERROR = new ConnectionStatus("MULTIPLE_PAPER_ERROR");
	public static final ConnectionStatus PAPER_TRADING_NOT_ALLOWED = new ConnectionStatus("PAPER_TRADING_NOT_ALLOWED");
	public static final ConnectionStatus UNCONFIRMED_EMAIL = new ConnectionStatus("UNCONFIRMED_EMAIL");
	public static final ConnectionStatus UNEXPECTED_PASSWORD = new ConnectionStatus("UNEXPECTED_PASSWORD");
	public static final ConnectionStatus PROD_INVALID_FOR_PREVIEW = new ConnectionStatus("PROD_INVALID_FOR_PREVIEW");
	/**
	 * HELP and NEED_HELP are different keys. HELP_LINK and SMS_HELP_LINK both lead to NEED_HELP,
	 * not to this one.
	 */
	public static final ConnectionStatus HELP = new ConnectionStatus("Help");
	public static final ConnectionStatus NEED_SUPPORT_OF_LONG_USER_NAMES = new ConnectionStatus("Need_support_of_long_user_names");
	public static final ConnectionStatus SERVER_DOES_NOT_SUPPORT_LONG_USER_NAMES = new ConnectionStatus("Server_does_not_support_long_user_names");
	/**
	 * Dialogs read this object as CHANNEL_SELECT_TITLE.
	 */
	public static final ConnectionStatus SELECT_SECOND_FACTOR_DEVICE = new ConnectionStatus("Select_second_factor_device");
	public static final ConnectionStatus CHANGE_DEVICE = new ConnectionStatus("Change_Device");
	public static final ConnectionStatus START_USING_IB_KEY = new ConnectionStatus("Start_Using_IB_Key");
	public static final ConnectionStatus MOBILE_APP = new ConnectionStatus("Mobile_App");
	public static final ConnectionStatus IB_KEY_PROVIDES_TWO_FACTOR_AUTHENTICATION = new ConnectionStatus("IB_Key_provides_two_factor_Authentication");
	public static final ConnectionStatus USERNAME = new ConnectionStatus("Username");
	public static final ConnectionStatus PASSWORD = new ConnectionStatus("Password");
	public static final ConnectionStatus LIVE_TRADING = new ConnectionStatus("Live_Trading");
	public static final ConnectionStatus PAPER_TRADING = new ConnectionStatus("Paper_Trading");
	public static final ConnectionStatus NO_USER_NAME = new ConnectionStatus("No_user_name");
	/**
	 * This key and the next are reached as EXPAND_MORE and COLLAPSE_MORE.
	 */
	public static final ConnectionStatus MORE_OPTIONS = new ConnectionStatus("More_Options");
	public static final ConnectionStatus FEWER_OPTIONS = new ConnectionStatus("Fewer_Options");
	public static final ConnectionStatus PREFERRED_CHANNEL = new ConnectionStatus("Preferred_Channel");
	public static final ConnectionStatus APPLY_RESTART = new ConnectionStatus("Apply_Restart");
	public static final ConnectionStatus COLOR_THEME = new ConnectionStatus("Color_Theme");
	public static final ConnectionStatus LANGUAGE = new ConnectionStatus("Language");
	public static final ConnectionStatus HTTP_PROXY_HOST = new ConnectionStatus("HTTP_Proxy_Host");
	public static final ConnectionStatus HTTP_PROXY_PORT = new ConnectionStatus("HTTP_Proxy_Port");
	public static final ConnectionStatus BROWSE = new ConnectionStatus("Browse");
	public static final ConnectionStatus SSL = new ConnectionStatus("SSL");
	/**
	 * Dialogs read this object as RECONNECT_RETRY_MESSAGE.
	 */
	public static final ConnectionStatus SERVER_DISCONNECTED_PLEASE_TRY_AGAIN = new ConnectionStatus("Server_disconnected_please_try_again");
	/**
	 * The trailing underscore is part of the key, so On_ and Off_ must be requested with it. A
	 * caller asking the factory for "On" gets no match.
	 */
	public static final ConnectionStatus ON = new ConnectionStatus("On_");
	public static final ConnectionStatus OFF = new ConnectionStatus("Off_");
	public static final ConnectionStatus APPLE_SILICON_INCOMPATIBLE_JDK = new ConnectionStatus("Apple_Silicon_Incompatible_jdk");
	public static final ConnectionStatus TRADER_WORKSTATION = new ConnectionStatus("Trader_workstation");
	public static final ConnectionStatus NEED_HELP = new ConnectionStatus("Need_help");
	public static final ConnectionStatus CHALLENGE_CODE = new ConnectionStatus("Challenge_code");
	public static final ConnectionStatus GO_TO_AUTHENTICATE = new ConnectionStatus("Go_to_authenticate");
	public static final ConnectionStatus SMS_DIALOG_ENTER_CODE_INFO_APP_NAME = new ConnectionStatus("SMS_Dialog_Enter_Code_Info_app_name");
	public static final ConnectionStatus SCAN_QR_CODE = new ConnectionStatus("Scan_qr_code");
	public static final ConnectionStatus SCAN_TO_CONNECT = new ConnectionStatus("Scan_to_connect");
	public static final ConnectionStatus QR_CODE = new ConnectionStatus("Qr_code");
	public static final ConnectionStatus MODERN_SMS_DIALOG_NOTIFICATION_SENT = new ConnectionStatus("Modern_SMS_Dialog_Notification_Sent");
	public static final ConnectionStatus ENTER_MOBILE_AUTHENTICATOR_APP_CODE = new ConnectionStatus("Enter_mobile_authenticator_app_code");

	/**
	 * The private constructor prevents instances. Static fields are still initialised in
	 * declaration order, whatever its position.
	 */
	private CompetitionTags() { }


	// Names the dialogs use for the tags above (the same objects), and the tags they add.
	public static final ConnectionStatus CHANNEL_SELECT_PROMPT = new ConnectionStatus("Channel_select_prompt");
	/**
	 * These added keys are registered by the factory scan under their own strings, like the ones
	 * above. For example, "Close" resolves to CLOSE, which is also CLOSE_CAPTION.
	 */
	public static final ConnectionStatus CHANNEL_TOOLTIP = new ConnectionStatus("Channel_tooltip");
	public static final ConnectionStatus CLOSE = new ConnectionStatus("Close");
	public static final ConnectionStatus CONNECTION_HELP = new ConnectionStatus("Connection_help");
	public static final ConnectionStatus RECIPIENT = new ConnectionStatus("Recipient");
	public static final ConnectionStatus SMS_CODE_INSTRUCTION = new ConnectionStatus("Sms_code_instruction");
	public static final ConnectionStatus SMS_CODE_MESSAGE = new ConnectionStatus("Sms_code_message");
	public static final ConnectionStatus SMS_CODE_PROMPT = new ConnectionStatus("Sms_code_prompt");
	public static final ConnectionStatus SMS_SENT_NOTICE = new ConnectionStatus("Sms_sent_notice");
	/**
	 * Each alias from here on must stay below the field it copies. Java rejects reading a static
	 * field by simple name in an initializer placed before that field's declaration. Because an
	 * alias holds the same reference, the factory scan sees prev == fieldTag and stays silent.
	 */
	public static final ConnectionStatus CLOSE_CAPTION = CLOSE;
	public static final ConnectionStatus BRAND_NAME = IBKR;
	/**
	 * CANCEL_CAPTION shows the Exit_Application text, not Cancel. CANCEL_LABEL on the next line is
	 * the name that shows the Cancel key.
	 */
	public static final ConnectionStatus CANCEL_CAPTION = EXIT_APPLICATION;
	public static final ConnectionStatus CANCEL_LABEL = CANCEL;
	public static final ConnectionStatus CHANNEL_SELECT_TITLE = SELECT_SECOND_FACTOR_DEVICE;
	public static final ConnectionStatus CLOSE_OPTION = EXIT_APPLICATION;
	public static final ConnectionStatus COLLAPSE_MORE = FEWER_OPTIONS;
	/**
	 * Two names for one object. The third continue caption below reads the reconnect key instead.
	 */
	public static final ConnectionStatus CONTINUE_CAPTION = CONTINUE_LOGIN;
	public static final ConnectionStatus CONTINUE_INITIAL_CAPTION = CONTINUE_LOGIN;
	public static final ConnectionStatus CONTINUE_RECONNECT_CAPTION = RECONNECT_THIS_SESSION;
	/**
	 * Same object as READ_ONLY_TITLE further down.
	 */
	public static final ConnectionStatus CONTINUE_RO_CAPTION = ENTER_READ_ONLY;
	public static final ConnectionStatus DETAILS_LINE = IP_CONNECTED;
	public static final ConnectionStatus DOWNLOADING = DOWNLOADING_TWS_JARS;
	public static final ConnectionStatus EXPAND_MORE = MORE_OPTIONS;
	public static final ConnectionStatus HELP_LINK = NEED_HELP;
	public static final ConnectionStatus IMAGE_CHALLENGE_ALT_HINT = PASSCODE_TEXT;
	public static final ConnectionStatus IMAGE_CHALLENGE_HINT = PASSCODE_TEXT_HTML;
	public static final ConnectionStatus IMAGE_CHALLENGE_TITLE = PASSCODE_CARD_TITLE;
	public static final ConnectionStatus JUST_SWITCHED_MSG = YOUR_OTHER_SESSION_WAS_CONVERTED_TO_READ_WRITE;
	/**
	 * LOGIN_MESSAGE and LOGIN_MSG are interchangeable.
	 */
	public static final ConnectionStatus LOGIN_MESSAGE = COMPETING_SESSION_MSG;
	public static final ConnectionStatus LOGIN_MSG = COMPETING_SESSION_MSG;
	public static final ConnectionStatus LOGIN_TITLE = EXISTING_SESSION_DETECTED;
	public static final ConnectionStatus OK_LABEL = OK;
	public static final ConnectionStatus READ_ONLY_MSG = ENTER_READ_ONLY_INFO;
	public static final ConnectionStatus READ_ONLY_TITLE = ENTER_READ_ONLY;
	/**
	 * The reconnect names spread over four separate base keys, one each for the message, option,
	 * retry message and title.
	 */
	public static final ConnectionStatus RECONNECT_MESSAGE = CONNECTION_LOST_CONFIRM_RELOGIN_MSG;
	public static final ConnectionStatus RECONNECT_OPTION = RELOGIN;
	public static final ConnectionStatus RECONNECT_RETRY_MESSAGE = SERVER_DISCONNECTED_PLEASE_TRY_AGAIN;
	public static final ConnectionStatus RECONNECT_TITLE = RELOGIN_IS_REQUIRED;
	public static final ConnectionStatus SMS_CODE_TITLE = SECURITY_CODE_DIALOG_TITLE;
	/**
	 * Shares NEED_HELP with HELP_LINK, so the SMS dialog and the other dialogs show the same help
	 * text.
	 */
	public static final ConnectionStatus SMS_HELP_LINK = NEED_HELP;
	public static final ConnectionStatus SWITCH_RO_TO_RW_CAPTION = COMPETING_SESSION_SWITCH_TO_RW_MSG;
}
