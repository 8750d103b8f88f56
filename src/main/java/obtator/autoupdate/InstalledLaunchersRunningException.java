package obtator.autoupdate;

/**
 * Other installed launchers are running, so the installation cannot be updated now.
 */
public class InstalledLaunchersRunningException extends AutoUpdateException {

    private static final long serialVersionUID = 1L;

    public InstalledLaunchersRunningException(String message) {
        super(message);
    }
}
