/*
 * Button action that runs the supplied callback when pressed; ReadOnlyChecker uses it for its
 * enter-read-only buttons.
 */
package obtator.jclient.readonly;

import java.awt.event.ActionEvent;

import obtator.trader.action.ButtonAction;

final class ReadOnlyAction extends ButtonAction {
	final Runnable onReadOnlySelected;

	ReadOnlyAction(String text, Runnable onReadOnlySelected) {
		super(text);
		this.onReadOnlySelected = onReadOnlySelected;
	}

	@Override
	public void performAction(ActionEvent evt) {
		this.onReadOnlySelected.run();
	}
}
