package obtator.jconnection;

/**
 * Checks for the special login messages defined in LoginListener
 */
public class LoginMessages {

	private LoginMessages() {
	}

	/**
	 * Compares by reference with ==, so only the constant instance matches; an equal string built
	 * elsewhere returns false.
	 */
	public static boolean isSuppressMessage(final String msg) {
		final int[] ig=Endpoint.getGuard();
		String objObj=msg;
		String guardObj=LoginListener.SUPPRESS_MESSAGE_BOX;
		if (ig!=null) {
			final boolean getQuote=objObj==guardObj;
			if (getQuote) {
				return true;
			}
			objObj=msg;
			guardObj=LoginListener.LOGIN_CANCELLED;
		}
	final boolean equals=objObj!=guardObj;
		return !equals;
	}

	public static boolean isLoginCancelled(final String msg) {
		// Reference comparison, so only LOGIN_CANCELLED itself counts as a cancel.
		return msg==LoginListener.LOGIN_CANCELLED;
	}

	/**
	 * The pattern with its {0}, {1}, ... filled from args; null for a null pattern.
	 */
	public static String format(final String pattern, final Object[] args) {
		return pattern == null ? null : java.text.MessageFormat.format(pattern, args);
	}
}
