/*
 * Runs the connectivity check for the validator given at construction by passing it to
 * IspConnectivityValidator.runCheck.
 */
package obtator.jconnection.validate;

/**
 * The body of the "ValidateISP" thread.
 */
class IspCheckTask implements Runnable {
	/**
	 * Set once, so every run checks the same validator.
	 */
	final IspConnectivityValidator validator;

	IspCheckTask(IspConnectivityValidator validator) {
		this.validator = validator;
	}

	@Override
	public void run() {
		IspConnectivityValidator.runCheck(validator);
	}
}
