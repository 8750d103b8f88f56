package obtator.autoupdate;

/**
 * The update check or the update itself failed; the user may try again.
 */
public class UpdateFailedException extends AutoUpdateException {

    private static final long serialVersionUID = 1L;

    public UpdateFailedException(String message) {
        super(message);
    }
}
