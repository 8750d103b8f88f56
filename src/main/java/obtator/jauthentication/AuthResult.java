package obtator.jauthentication;

/**
 * Outcome of a login request as reported to the login listener: the status text.
 */
public class AuthResult {
    private final String status;

    public AuthResult(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
