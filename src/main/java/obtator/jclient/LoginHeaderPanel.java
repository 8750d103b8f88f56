package obtator.jclient;

import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import obtator.feature.configure.language.LocaleManager;
import obtator.trader.common.tag.CompetitionTags;

/**
 * The top of the login form: the logo, the button of the current language that opens the list of
 * languages, and the product title.
 */
class LoginHeaderPanel extends JPanel {

    private final BaseLoginWindow window;
    private final JLabel logo;
    private final JLabel titleLabel = new JLabel("", SwingConstants.CENTER);
    private final JButton languageButton = new JButton();
    private LanguageList languageList;
    private Locale locale;

    LoginHeaderPanel(final Locale locale, final BaseLoginWindow window, final JLabel logo) {
        this.locale = locale;
        this.window = window;
        this.logo = logo;
        this.setOpaque(false);
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.languageButton.addActionListener(this::onLanguageButton);
        this.rebuild();
    }

    /**
     * Shown when there is a logo or a choice of languages.
     */
    boolean shouldBeShown() {
        return this.logo != null || LocaleManager.getSupportedLocales().length > 1;
    }

    JLabel getTitleLabel() {
        return this.titleLabel;
    }

    /**
     * Lays the header out afresh, in the current language.
     */
    void rebuild() {
        this.removeAll();
        final LayoutDelegate row = new LayoutDelegate();
        row.add(this.logo != null ? this.logo : new JLabel());
        this.languageList = new LanguageList(this.window);
        this.languageButton.setText(this.getLanguageText());
        BaseLoginWindow.getStyler().styleLinkButton(this.languageButton);
        row.add(this.languageButton);
        this.add(row);
        this.languageList.setVisible(false);
        this.add(this.languageList);
        this.titleLabel.setText(CompetitionTags.TRADER_WORKSTATION.getText());
        this.titleLabel.setAlignmentX(0.5F);
        this.add(this.titleLabel);
        this.revalidate();
    }

    /**
     * Takes the language now chosen; with relayout the header is built again.
     */
    void update(final boolean relayout) {
        this.locale = LocaleManager.getCurrentLocale();
        if (relayout) {
            this.rebuild();
        } else {
            this.languageButton.setText(this.getLanguageText());
        }
    }

    /**
     * The name of the current language as the list shows it, else the locale's own name for it.
     */
    private String getLanguageText() {
        final String name = this.languageList.getSelectedName();
        if (name != null) {
            return name;
        }
        return this.locale == null ? "" : this.locale.getDisplayLanguage(this.locale);
    }

    private void onLanguageButton(final ActionEvent e) {
        this.languageList.setVisible(!this.languageList.isVisible());
        this.window.pack();
    }
}
