/*
 * One clickable row in a language list: a flag icon and language name on the left and a selection
 * marker on the right. The mouse listener passes clicks to the owning LanguageList, which drives
 * select and deselect; these swap the background colour between two UIManager keys and show or
 * hide the marker. A new option starts in the deselected look, because buildLayout sets the
 * unselected background and hides the marker.
 */
package obtator.jclient;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import obtator.AppContext;
import obtator.jclient.ModernLoginUIConstants.Size;
import obtator.trader.common.UiComponents;

/**
 * Panel representing a single supported language option.
 */
class LanguageOption extends JPanel {

    private final String name;
    private final Icon icon;
    private final Locale locale;
    private final JLabel selectedMarker;
    final LanguageList owner;

    public String getLanguageName() {

        return name;
    }

    public LanguageOption(LanguageList owner, String name, Icon icon, Locale locale) {
       super();
       this.owner = owner;

        this.name = name;
        this.icon = icon;
        this.locale = locale;

        // The marker is created before buildLayout runs, because buildLayout borders it and adds
        // it on the EAST side.
        selectedMarker = new JLabel((Icon) UIManager.get("ModernlanguageSelectedIcon"));

        buildLayout();
        addMouseListener(new LanguageSelectMouseListener(this, owner));
    }

    public void select() {

        setBackground(UIManager.getColor("LoginLanguageSelectionSelected.background"));
        selectedMarker.setVisible(true);
    }

    public void deselect() {

        setBackground(UIManager.getColor("LoginLanguageSelection.background"));
        selectedMarker.setVisible(false);
    }

    private void buildLayout() {

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Uses the same colour key as deselect, so a fresh row looks exactly like one that has
        // just been deselected.
        setBackground(UIManager.getColor("LoginLanguageSelection.background"));

        JLabel nameLabel;
        nameLabel = new JLabel(icon);
        // Padding of 5 on the left and 10 on the right separates the icon from the edge and from
        // the name that follows it.
        nameLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 10));
        nameLabel.setOpaque(false);

        JLabel nameLabel2 = new JLabel(name);
        nameLabel2.setForeground(UIManager.getColor("ModernprimaryText.foreground"));
        nameLabel2.setOpaque(false);

        add(UiComponents.createTransparentBoxPanel(BoxLayout.X_AXIS, new Component[] {nameLabel, nameLabel2}),
            BorderLayout.WEST);

        // A right inset of the L size keeps the marker away from the row's right edge.
        selectedMarker.setBorder(BorderFactory.createEmptyBorder(0, 0, 0,
            ModernLoginUIConstants.pixels(Size.L)));
        selectedMarker.setVisible(false);
        add(selectedMarker, BorderLayout.EAST);

        // Runs last, after every child label has been added to the panel.
        AppContext.applyCurrentFontSize(this);

    }

    /**
     * Static accessor that gives other package code the locale this row stands for.
     */
    static Locale getLocale(LanguageOption option) {
        return option.locale;
    }

}
