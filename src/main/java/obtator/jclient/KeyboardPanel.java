/*
 * On-screen keyboard that stacks two key grids in a CardLayout, one built from the US layout and
 * one from the shifted layout. Each grid is built once in the constructor, and createKey maps the
 * NONE and SHIFT keys to shared special or shift labels, so those labels appear in both grids.
 * Pressing shift flips the shifted flag (only when a headline exists) and starts a
 * ShiftTraversalTask. The package-level static accessors expose the card layout and the shift
 * state to code outside this class.
 */
package obtator.jclient;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import obtator.trader.common.traverse.TraverserFactory;

/**
 * On-screen keyboard with a letters card and a special characters card.
 */
public class KeyboardPanel extends JPanel {

	private static final String LETTERS_CARD = "letters";
	private static final String SPECIAL_CARD = "special";

	/**
	 * A single shift and a single special key object are shared by both cards, so createKey hands
	 * out the same label component from both of them.
	 */
	private final KeyAction shiftKey = new ShiftKey(this, "ModernKeyboardshift");
	private final KeyAction specialKey = new SpecialKey(this, "ModernKeyboardspecialChar");

	private final CardLayout cardLayout = new CardLayout();
	/**
	 * Toggled only by onShiftPressed, and only when a headline is set; read through isShifted.
	 */
	private boolean shifted = false;

	public KeyboardPanel() {

		setOpaque(false);
		setLayout(cardLayout);

		add(createKeyRows(KeyboardLayout.US_LAYOUT), LETTERS_CARD);
		add(createKeyRows(KeyboardLayout.SHIFTED_LAYOUT), SPECIAL_CARD);
	}

	private JPanel createKeyRows(KeyboardLayout keyboardLayout) {

		boolean hasHeadline = BaseLoginWindow.getHeadline() != null;

		// Zero rows with ten columns lets the grid grow as many rows as needed; for example, 25
		// keys give three rows of ten, the last one partly filled.
		GridLayout rowsGridLayout = new GridLayout(0, 10, 1, 1);
		JPanel rowsPanel = new JPanel(rowsGridLayout);
		rowsPanel.setBackground(new Color(0, 0, 0, 0));

		// without a headline at most the first key is added
		rows: for (VirtualKey[] row : keyboardLayout.getLayout()) {

			for (VirtualKey key : row) {

				rowsPanel.add(createKey(key));
				if (!hasHeadline) {
					break rows;
				}
			}

			if (!hasHeadline) {
				break;
			}
		}

		JPanel rowsWrapperPanel = new JPanel(new BorderLayout());
		// The grid sits at NORTH inside a BorderLayout, so keys keep their preferred height
		// instead of stretching to fill the card.
		rowsWrapperPanel.add(rowsPanel, BorderLayout.NORTH);
		rowsWrapperPanel.setOpaque(false);

		return rowsWrapperPanel;
	}

	/**
	 * With a headline, NONE maps to the special-character label and SHIFT to the shift label;
	 * without one, NONE maps to the shift label. Every other key gets a new LetterKey.
	 */
	private JComponent createKey(VirtualKey virtualKey) {

		boolean hasHeadline = BaseLoginWindow.getHeadline() != null;

		if (hasHeadline) {
			if (virtualKey == VirtualKey.NONE_KEY) {
				return specialKey.getLabel();
			}

			if (virtualKey == VirtualKey.SHIFT_KEY) {
				return shiftKey.getLabel();
			}
		} else if (virtualKey == VirtualKey.NONE_KEY) {
			return shiftKey.getLabel();
		}

		return new LetterKey(this, virtualKey, virtualKey).getComponent();
	}

	private void onShiftPressed() {

		boolean hasHeadline = BaseLoginWindow.getHeadline() != null;

		if (hasHeadline) {
			shifted = !shifted;
		}
		// The traversal task is started after the flag flips, so it sees the new shift state.
		TraverserFactory.createShallow(new ShiftTraversalTask(this), this).start();
	}

	@Override
	public Dimension getMaximumSize() {
		// The maximum size is reported as the minimum size, so layouts that honour maximum size
		// keep the keyboard from growing.
		return super.getMinimumSize();
	}

	static void triggerShift(KeyboardPanel keyboardPanel) {
		keyboardPanel.onShiftPressed();
	}

	static CardLayout getCardLayout(KeyboardPanel keyboardPanel) {
		return keyboardPanel.cardLayout;
	}

	static boolean isShifted(KeyboardPanel keyboardPanel) {
		return keyboardPanel.shifted;
	}

}
