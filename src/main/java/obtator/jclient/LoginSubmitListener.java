/*
 * Treats a chosen item as a username: its value goes into the username field first, then login
 * starts, so onLogin reads the new name.
 */
package obtator.jclient;

import obtator.jtscomponents.ChoiceItem;
import obtator.jtscomponents.ChoiceListener;

class LoginSubmitListener implements ChoiceListener {
    
    final LoginWindow owner;

    LoginSubmitListener(LoginWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onChoice(ChoiceItem answer) {
        owner.getUsernameField().setText(answer.getValue());
        owner.onLogin();
    }
    
}
