/*
 * Builds a vertical stack of labels in the certificate viewer's theme font, with separators and
 * spacing, and counts how many bullet lines were added.
 */
package obtator.jconnection.ssl;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

class InfoPanel extends Box {

	public int getCount() {
		return bulletCount;
	}

	public InfoPanel() {
		super(BoxLayout.Y_AXIS);
	}

	/**
	 * Outside testing mode the label is left-aligned and sized to the theme size plus
	 * fontSizeDelta, e.g. 12 plus 2 gives 14; in testing mode it gets the plain theme font. Either
	 * way it is added to this box.
	 */
	public JLabel createLabel(final int fontSizeDelta, final String input) {
		boolean testing = CertificateCheckException.isTesting();
		JLabel label = new JLabel(input);
		if (!testing) {
			label.setAlignmentX(Component.LEFT_ALIGNMENT);
			if (fontSizeDelta != 0) {
				label.setFont(this.labelFont.deriveFont((float) (this.labelFont
						.getSize()
						+ fontSizeDelta)));
				if (testing) {
					label.setFont(this.labelFont);
				}
			} else {
				label.setFont(this.labelFont);
			}
		} else {
			label.setFont(this.labelFont);
		}
		add(label);

		return label;
	}

	public JLabel addBulletLabel(final String text) {
		++bulletCount;
		return createLabel(0, "\u2022 " + text);
	}

	public void addSeparator() {
		add(CertificateViewerFrame.createSeparator());
	}

	public void addVerticalSpace(final int height) {
		add(Box.createVerticalStrut(height));
	}

	private int bulletCount = 0;

	private final Font labelFont = CertificateViewerFrame.getTheme()
			.font();
}
