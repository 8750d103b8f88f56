/*
 * View contract that the login flow drives: form access, the username and password fields, busy
 * and enabled states, messages, running work on the UI thread, and success and failure callbacks.
 */
package obtator.jclient;

import java.awt.Window;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import obtator.jclient.login.DefaultLoginProvider;

public interface LoginView {
    
    DefaultLoginProvider getLoginForm();
    
    void resetForm();
    
    void setBusy(boolean busy);
    
    void setEnabled(boolean enabled);
    
    JPasswordField getPasswordField();

    Window getWindow();

    JTextField getUsernameField();
    
    boolean isValid();    

    void clearPassword();

    void showMessage(String message);

    void runOnUi(Runnable runnable);
    
    void onLoginSuccess();

    void onLoginFailed();

}
