package obtator.autoupdate;

/**
 * A failure of the auto-update service.
 */
public class AutoUpdateException extends Exception {

    private static final long serialVersionUID = 1L;

    public AutoUpdateException(String message) {
        super(message);
    }
}
