package obtator.jauthentication;

/**
 * Extra text shown with a login failure.
 */
public class AuthFailureDetails {
    private final String text;

    public AuthFailureDetails(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
