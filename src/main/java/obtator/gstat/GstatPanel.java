package obtator.gstat;

import javafx.embed.swing.JFXPanel;

/**
 * The Swing component the bulletin web view is shown in.
 */
class GstatPanel extends JFXPanel {

    private static final long serialVersionUID = 1L;
}
