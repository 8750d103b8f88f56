package obtator.jclient;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Locale;

import javax.swing.JPanel;

import feature.configure.language.SupportedLocale;
import obtator.feature.configure.language.LocaleManager;
import obtator.ji18n.I18n;

/**
 * The list of languages the login can be shown in, one option a row; choosing one switches the
 * language and saves it.
 */
class LanguageList extends JPanel {

    private final BaseLoginWindow window;

    LanguageList(final BaseLoginWindow window) {
        this.window = window;
        this.setOpaque(false);
        this.setLayout(new CustomBorderLayout(this));
        final Locale current = LocaleManager.getCurrentLocale();
        for (final SupportedLocale supported : LocaleManager.getSupportedLocales()) {
            final Locale locale = I18n.parseLocale(supported.getName());
            final LanguageOption option = new LanguageOption(this, supported.toString(),
                    LocaleManager.getFlag(locale.getCountry()), locale);
            if (locale.equals(current)) {
                option.select();
            } else {
                option.deselect();
            }
            this.add(option);
        }
    }

    /**
     * The name of the language chosen now, or null when the list has none of it.
     */
    String getSelectedName() {
        final Locale current = LocaleManager.getCurrentLocale();
        for (final Component c : this.getComponents()) {
            if (c instanceof LanguageOption && LanguageOption.getLocale((LanguageOption) c).equals(current)) {
                return ((LanguageOption) c).getLanguageName();
            }
        }
        return null;
    }

    /**
     * Stacks the options from the top, each as wide as the list.
     */
    void layoutComponents(final Container target) {
        final Insets insets = target.getInsets();
        final int width = target.getWidth() - insets.left - insets.right;
        int y = insets.top;
        for (final Component c : target.getComponents()) {
            final int h = c.getPreferredSize().height;
            c.setBounds(insets.left, y, width, h);
            y += h;
        }
    }

    @Override
    public Dimension getPreferredSize() {
        final Insets insets = this.getInsets();
        int width = 0;
        int height = 0;
        for (final Component c : this.getComponents()) {
            final Dimension d = c.getPreferredSize();
            width = Math.max(width, d.width);
            height += d.height;
        }
        return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
    }

    /**
     * Marks the option chosen, switches the language and redraws the window's texts.
     */
    void select(final LanguageOption chosen) {
        for (final Component c : this.getComponents()) {
            if (c instanceof LanguageOption) {
                ((LanguageOption) c).deselect();
            }
        }
        chosen.select();
        final Locale locale = LanguageOption.getLocale(chosen);
        LocaleManager.setLocaleFromLocale(locale);
        I18n.loadCurrentLocale(true);
        LocaleManager.setLocale(locale);
        this.window.updateTexts();
        this.window.getModel().refreshLabels();
        this.window.repaint();
    }

    /**
     * All placement goes to owner; BorderLayout's own placement is never used.
     */
    static class CustomBorderLayout extends BorderLayout {

        final LanguageList owner;

        private CustomBorderLayout(LanguageList owner) {
            this.owner = owner;
        }

        @Override
        public void layoutContainer(Container target) {
            owner.layoutComponents(target);
        }
    }
}
