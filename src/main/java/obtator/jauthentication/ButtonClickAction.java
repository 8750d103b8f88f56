/*
 * Button action that, when performed, calls open on its MiscUrls value with the button it was
 * built with; the ConnectionStatus hint goes only to the ButtonAction constructor.
 */
package obtator.jauthentication;

import java.awt.event.ActionEvent;

import javax.swing.JButton;

import obtator.trader.action.ButtonAction;
import obtator.trader.common.tag.ConnectionStatus;
import obtator.trader.common.url.MiscUrls;

final class ButtonClickAction extends ButtonAction {
    final MiscUrls miscUrls;
    final JButton button;

    ButtonClickAction(ConnectionStatus hint, MiscUrls url, JButton button) {
        super(hint);
        this.miscUrls = url;
        this.button = button;
    }

    @Override
    public void performAction(final ActionEvent e) {
        miscUrls.open(button);
    }
}
