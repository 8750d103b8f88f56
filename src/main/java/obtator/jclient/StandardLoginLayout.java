/*
 * Lays the login out in one window: attach builds a single collapsible form and puts it in the
 * centre of a border-layout root panel, and that one form serves as the login controls, the top
 * panel and the form panel.
 */
package obtator.jclient;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The login window on its own: the form fills the window.
 */
class StandardLoginLayout implements LoginLayout {

    private final BaseLoginWindow window;
    private CollapsibleFormPanel formPanel;
    private JPanel rootPanel;

    StandardLoginLayout(final BaseLoginWindow window) {
        this.window = window;
    }

    @Override
    public void attach(final LoginWindow loginWindow) {
        // Later calls reuse the first form, so it stays tied to the first LoginWindow passed in;
        // before attach the form and root getters return null.
        if (this.formPanel == null) {
            this.formPanel = new CollapsibleFormPanel(loginWindow);
            this.rootPanel = new JPanel(new BorderLayout());
            this.rootPanel.add(this.formPanel, BorderLayout.CENTER);
        }
    }

    @Override
    public CollapsibleFormPanel getLoginControls() {
        return this.formPanel;
    }

    @Override
    public LoginFormPanel getTopPanel() {
        return this.formPanel;
    }

    @Override
    public LoginFormPanel getFormPanel() {
        return this.formPanel;
    }

    @Override
    public JComponent getModePanel() {
        return this.window.getPrimaryAccessoryPanel();
    }

    @Override
    public Container getRootPanel() {
        return this.rootPanel;
    }
}
