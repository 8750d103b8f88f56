/*
 * Contract for objects that apply a visual style to a Swing button.
 */
package obtator.jconnection;

import javax.swing.JButton;

public interface ButtonStyler {

	void styleButton(final JButton button);
}
