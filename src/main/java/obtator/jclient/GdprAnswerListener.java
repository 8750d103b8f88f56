/*
 * Records a chosen GDPR answer in the login model and in LoginFields, clears the stored question
 * entry in the ini file, then ends the pending state.
 */
package obtator.jclient;

import obtator.jclient.LoginFields;
import obtator.jsetting.IniFile;
import obtator.jtscomponents.ChoiceItem;
import obtator.jtscomponents.ChoiceListener;

class GdprAnswerListener implements ChoiceListener {
    
    final LoginWindow owner;

    GdprAnswerListener(LoginWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onChoice(ChoiceItem answer) {
        owner.loginModel.getGdprModel().setAnswer(answer);
        LoginFields.setGdprAnswer(answer.getValue());
        IniFile.setValue("Logon", "GDPRQuestion", "");
        owner.setGdprPending(false);
    }
    
}
