/*
 * Contract for an input field: validity, read-only and empty checks, and text access.
 */
package obtator.jclient;

public interface CredentialsForm {
    
    boolean isValidInput();
    
    boolean isReadOnly();

    boolean isEmpty();
        
    String getText();
    
    void setText(String value);
    
}
