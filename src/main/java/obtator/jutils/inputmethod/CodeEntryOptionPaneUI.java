/*
 * Narrows the authentication prompt to a code field: only the field factory changes, giving a
 * LauncherTextField over a DigitFilter document built with CODE_LENGTH 6, while layout, hints and
 * actions come from AuthOptionPaneUI.
 */
package obtator.jutils.inputmethod;

import obtator.jauthentication.ImageDialogBuilder;
import obtator.trader.common.document.DigitFilter;
import obtator.trader.common.document.LauncherTextField;

public class CodeEntryOptionPaneUI extends AuthOptionPaneUI {
    private static final int CODE_LENGTH = 6;

    public CodeEntryOptionPaneUI(ImageDialogBuilder authConfig) {
        super(authConfig);
    }

    @Override
    protected LauncherTextField createInputComponent() {
        // IgnoreDeepBg is not set here because getMessage sets it on whichever field this returns.
        DigitFilter document = new DigitFilter(CODE_LENGTH, false);
        LauncherTextField inputComponent = new LauncherTextField(document, CODE_LENGTH);
        return inputComponent;
    }

}
