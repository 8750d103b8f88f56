/*
 * Asks the user whether to reconnect or close. A single shared option pane and a dialog are both
 * held in static fields; the dialog is created on the first call and reused after that. show
 * blocks until the user chooses, then calls exactly one listener method. A call made while the
 * prompt is still visible returns at once and calls neither method. Any result other than the
 * Reconnect option, including closing the window, counts as Close.
 */
package obtator.jconnection;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import jutils.Marker;
import obtator.jutils.AppLog;
import obtator.jutils.WindowState;
import obtator.trader.common.tag.CompetitionTags;
import obtator.trader.common.tag.ConnectionStatus;

public class ReconnectPrompt extends JDialog implements Marker {

	/**
	 * The options are tag objects, not strings; the result is matched to them by key, not by
	 * identity.
	 */
	private static final Object[] options = {
		CompetitionTags.RECONNECT_OPTION,
		CompetitionTags.CLOSE_OPTION
	};
	private static final JOptionPane optionPane =
		new JOptionPane(
			CompetitionTags.RECONNECT_MESSAGE.getText(),
			JOptionPane.ERROR_MESSAGE,
			JOptionPane.YES_NO_OPTION,
			null,
			options,
			options[0]);
	private static WindowState dialog;

	private ReconnectPrompt(Window parent) {
		super(parent);
	}

	/**
	 * Prompt user to re-connect to server 
	 * @param owner dialog parent
	 * @param reconnectListener represent user's close or reconnect choice
	 * @param showRetry true will display retry message
	 */
	public static void show(Window owner, ReconnectCallback reconnectListener, boolean showRetry) {
		AppLog.logInfo(CompetitionTags.RECONNECT_MESSAGE.getText());

		if (owner != null) {
			owner.toFront();
		}

		// Created once, with the owner from the first call; later owners are only brought to the
		// front and do not become the parent.
		if (dialog == null) {
			dialog = WindowState.createForPane(
				optionPane,
				owner,
				CompetitionTags.RECONNECT_TITLE.getText(),
				true,
				false);
		}

		// Returns without calling either listener method, so the caller gets no answer from this
		// call.
		if (dialog.isVisible()) {
			AppLog.logInfo("New reconnect dialog is shown before last one is fully disposed");
			return;
		}

		// The shared pane's message is rewritten on each call, because the last call's text would
		// otherwise stay.
		if (showRetry) {
			optionPane.setMessage(CompetitionTags.RECONNECT_RETRY_MESSAGE.getText());
		} else {
			optionPane.setMessage(CompetitionTags.RECONNECT_MESSAGE.getText());
		}

		dialog.pack();
		dialog.setVisible(true);
		Object value = dialog.readResult().getExtra();

		// A missing result, or one that is not a tag, is treated as Close.
		if (!(value instanceof ConnectionStatus)) {
			reconnectListener.onClose();
		} else {
			if (CompetitionTags.RECONNECT_OPTION.getKey().equals(((ConnectionStatus) value).getKey())) {
				// user choose reconnect
				reconnectListener.onReconnect();
			} else {
				// all else work as close
				reconnectListener.onClose();
			}
		}
	}

	@Override
	public void dispose() {
		setVisible(false);
		super.dispose();
	}
}
