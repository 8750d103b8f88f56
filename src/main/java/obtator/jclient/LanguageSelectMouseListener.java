/*
 * Sends mouse events on one language option to its list. Entering the option gives it a hand
 * cursor. A click calls the list's select with this option, which deselects every option, marks
 * this one, switches the locale and redraws the window's texts.
 */
package obtator.jclient;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click on a language option chooses that language.
 */
class LanguageSelectMouseListener extends MouseAdapter {
    private final LanguageOption option;
    private final LanguageList owner;

    LanguageSelectMouseListener(final LanguageOption option, final LanguageList owner) {
        this.option = option;
        this.owner = owner;
    }

    @Override
    public void mouseEntered(final MouseEvent e) {
        this.option.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
        this.owner.select(this.option);
    }
}
