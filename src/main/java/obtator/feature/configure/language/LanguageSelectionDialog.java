/*
 * Modal dialog that lets the user pick a UI language and returns the choice from showDialog.
 * showDialog builds the content, fills every text through LocaleDictionary in the current locale,
 * preselects the matching radio button, and blocks while the dialog is visible; the OK and Cancel
 * actions then set currentLocale and dispose the dialog. Supported locales are split into a
 * verified section and a third-party section, each holding rows of flag icons and radio buttons
 * beside a disclaimer text area. The arrays supportedLocales, radioButtons and localePanels share
 * one index, and package-level static helpers let the action and listener classes reach the
 * private state.
 */
package obtator.feature.configure.language;

import feature.configure.language.SupportedLocale;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.RootPaneContainer;
import javax.swing.UIManager;

import jutils.ArString;

import obtator.AppContext;
import obtator.ji18n.I18n;
import obtator.jclient.BaseDialog;
import obtator.jtscomponents.ButtonBar;
import obtator.jtscomponents.plaf.PlafSupport;
import obtator.jtscomponents.plaf.StyledText;
import obtator.jtscomponents.plaf.modern.ModernFontSizeSelection;
import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;
import obtator.trader.action.ButtonAction;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.tag.CompetitionTags;
import obtator.trader.order.entry.RowPanel;

public class LanguageSelectionDialog
extends BaseDialog {
    public static final String DISCLAIMER_KEY_WB = "WB_Disclaimer";
    public static final String DISCLAIMER_KEY_THIRD_PARTY = "Third_Party_Disclaimer";
    private static final int fontSizeLimit = 14;
    /**
     * Locale used by localize for every text and returned by showDialog; OK replaces it with the
     * selection, Cancel sets it to null.
     */
    private Locale currentLocale;
    private final ButtonGroup buttonGroup = new ButtonGroup();
    private final JTextArea disclaimerArea = new JTextArea();
    private final JTextArea thirdPartyArea = new JTextArea();
    private final StyledText wbBorder = ComponentFactory.getStyledText("");
    private final StyledText thirdPartyBorder = ComponentFactory.getStyledText("");
    /**
     * Filled by createLocalePanel; index i here matches radioButtons[i] and localePanels[i].
     */
    private SupportedLocale[] supportedLocales;
    private JRadioButton[] radioButtons;
    private JPanel[] localePanels;
    private JPanel ibPanel;
    private JPanel thirdPartyPanel;
    /**
     * Set to true when createTranslationPanel(false) adds at least one unverified locale; the
     * third-party section is added only in that case.
     */
    private boolean skipThirdParty;
    private final ButtonAction okAction = new OkAction(this, CompetitionTags.APPLY);
    private final ButtonAction cancelAction = new CancelAction(this, CompetitionTags.CANCEL);
    private final JButton okButton = this.okAction.createDefaultButton();
    private final JButton cancelButton = this.cancelAction.createDefaultButton();

    public LanguageSelectionDialog(JFrame jFrame, Locale locale) {
        // The window title is set later, by updateTexts, in the current locale.
        super(jFrame, null, true);
        int[] guard = LocaleManager.getGuard();
        this.currentLocale = locale;
        if (StringUtils.getGuard() != null) return;
        LocaleManager.setGuard(new int[1]);
    }

    public LanguageSelectionDialog(JDialog jDialog, Locale locale) {
        super(jDialog, null, true);
        int[] guard = LocaleManager.getGuard();
        this.currentLocale = locale;
        if (guard != null) return;
        StringUtils.setGuard(new StringUtils[4]);
    }

    private String localize(String string) {
        return LocaleDictionary.getString(this.currentLocale, string);
    }

    public Locale showDialog() {
        // Setting 2 disposes the dialog when its frame is closed, so a plain close returns
        // whatever currentLocale held at that moment.
        this.setDefaultCloseOperation(2);
        this.getContentPane().setLayout(new BoxLayout(this.getContentPane(), 3));
        AppContext.applyCurrentFontSize(this.getContentPane());
        // Order matters: layoutContent creates the buttons, arrays and panels that updateTexts and
        // selectCurrentLocale read.
        this.layoutContent();
        this.updateTexts();
        this.selectCurrentLocale();
        ComponentFactory.prepareRootPane((RootPaneContainer)this);
        StringUtils.centerOnScreen(this);
        // The dialog is modal, so this call blocks until OK, Cancel or a close disposes the
        // window.
        this.setVisible(true);
        return this.currentLocale;
    }

    private void selectCurrentLocale() {
        int[] guard = LocaleManager.getGuard();
        if (this.currentLocale == null) {
            return;
        }
        // For example, Locale("de", "DE") gives "de_DE"; a locale without a country gives "de_",
        // which then matches only in the language-only pass below.
        String string = this.currentLocale.getLanguage() + "_" + this.currentLocale.getCountry();
        int start = 0;
        // first try the exact language_country match, then the language alone
        for (int i = 0; i < this.supportedLocales.length; ++i) {
            boolean matches = string.equals(this.supportedLocales[i].getName());
            if (guard == null) {
                start = matches ? 1 : 0;
                break;
            }
            if (!matches) continue;
            this.radioButtons[i].setSelected(true);
            return;
        }
        // Second pass compares against the bare language, so "de_AT" still selects a locale listed
        // as "de" when no exact entry exists.
        for (int i = start; i < this.supportedLocales.length; ++i) {
            if (guard != null && !this.currentLocale.getLanguage().equals(this.supportedLocales[i].getName())) continue;
            this.radioButtons[i].setSelected(true);
            return;
        }
    }

    private void layoutContent() {
        this.getContentPane().removeAll();
        this.getContentPane().add(ComponentFactory.createGap());
        this.getContentPane().add(this.createLocalePanel());
        this.getContentPane().add(ComponentFactory.createSeparator());
        this.getContentPane().add(this.createButtonPanel());
        this.getContentPane().add(ComponentFactory.createGap());
    }

    private JPanel createButtonPanel() {
        ButtonBar buttonBar = new ButtonBar();
        // Axis 2 lays the buttons out left to right, and the glue on both sides keeps them
        // centred.
        buttonBar.setLayout(new BoxLayout(buttonBar, 2));
        buttonBar.add(Box.createHorizontalGlue());
        buttonBar.add(this.okButton);
        buttonBar.add(ComponentFactory.createGap());
        buttonBar.add(this.cancelButton);
        buttonBar.add(Box.createHorizontalGlue());
        buttonBar.layoutButtons();
        // Cancel is the default button, so pressing Enter closes the dialog without applying a
        // language.
        this.getRootPane().setDefaultButton(this.cancelButton);
        return buttonBar;
    }

    private JPanel createLocalePanel() {
        this.supportedLocales = LocaleManager.getSupportedLocales();
        int[] guard = LocaleManager.getGuard();
        this.radioButtons = new JRadioButton[this.supportedLocales.length];
        this.localePanels = new JPanel[this.supportedLocales.length];
        for (int i = 0; i < this.supportedLocales.length; ++i) {
            this.radioButtons[i] = new JRadioButton();
            this.buttonGroup.add(this.radioButtons[i]);
            Locale locale = I18n.parseLocale(this.supportedLocales[i].getName());
            if (guard == null) break;
            // Chinese, Japanese and Korean names get a font from I18n that can render them, at the
            // button's original size.
            if (I18n.isCjkLocale(locale)) {
                Font font = this.radioButtons[i].getFont();
                this.radioButtons[i].setFont(new Font(I18n.getFontName(locale), 0, font.getSize()));
            }
            this.radioButtons[i].addActionListener(new LocaleSelectionListener(this));
        }
        JPanel jPanel = new JPanel(new BorderLayout());
        jPanel.setBorder(this.wbBorder);
        // The verified call must run before the third-party call, and both must run before the
        // skipThirdParty check below, because they fill ibPanel, thirdPartyPanel and
        // skipThirdParty.
        jPanel.add(this.createTranslationPanel(true), "West");
        jPanel.add(LanguageSelectionDialog.createPlainScrollPane(this.disclaimerArea), "East");
        JPanel jPanel2 = new JPanel(new BorderLayout());
        jPanel2.setBorder(this.thirdPartyBorder);
        jPanel2.add(this.createTranslationPanel(false), "West");
        jPanel2.add(LanguageSelectionDialog.createPlainScrollPane(this.thirdPartyArea), "East");
        JPanel jPanel3 = new JPanel();
        jPanel3.setLayout(new BoxLayout(jPanel3, 3));
        if (guard == null) return jPanel3;
        jPanel3.add(jPanel);
        if (!this.skipThirdParty) return jPanel3;
        jPanel3.add(jPanel2);
        return jPanel3;
    }

    private void equalizePanelSizes() {
        Dimension dimension = this.ibPanel.getPreferredSize();
        int[] guard = LocaleManager.getGuard();
        Dimension dimension2 = this.thirdPartyPanel.getPreferredSize();
        // Both sections get the larger width, so with preferred widths of 180 and 240 each becomes
        // 240 wide and their columns line up.
        int n = Math.max(dimension.width, dimension2.width);
        this.ibPanel.setPreferredSize(new Dimension(n, dimension.height));
        this.thirdPartyPanel.setPreferredSize(new Dimension(n, dimension2.height));
        int width = 0;
        JPanel[] panels = this.localePanels;
        // Flag panels are widened to the widest one so the radio buttons in both sections start at
        // the same horizontal position.
        for (int i = 0; i < panels.length; ++i) {
            width = Math.max(width, panels[i].getPreferredSize().width);
            if (guard == null) break;
        }
        for (int i = 0; i < panels.length; ++i) {
            JPanel jPanel = panels[i];
            jPanel.setPreferredSize(new Dimension(width, jPanel.getPreferredSize().height));
            if (guard == null) break;
        }
    }

    /**
     * Builds one section: a row of flags and a radio button for each locale whose verified flag
     * equals the argument, and records the resulting panel as ibPanel or thirdPartyPanel.
     */
    private JPanel createTranslationPanel(boolean verified) {
        int[] guard = LocaleManager.getGuard();
        RowPanel rowPanel = new RowPanel();
        boolean forVerified = verified;
        for (int i = 0; i < this.supportedLocales.length; ++i) {
            boolean localeVerified = this.supportedLocales[i].isVerified();
            if (guard == null) {
                forVerified = localeVerified;
                break;
            }
            if (localeVerified != verified) continue;
            rowPanel.addRow(this.createFlagsPanel(i), this.radioButtons[i]);
            if (verified) continue;
            this.skipThirdParty = true;
        }
        if (forVerified) {
            this.ibPanel = rowPanel;
            if (guard == null) {
                this.thirdPartyPanel = rowPanel;
            }
        } else {
            this.thirdPartyPanel = rowPanel;
        }
        JPanel jPanel = ComponentFactory.wrap(rowPanel, "North");
        // Five pixels of padding on the left and right keep the rows away from the section border.
        jPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        return jPanel;
    }

    private JPanel createFlagsPanel(int n) {
        int[] guard = LocaleManager.getGuard();
        JPanel jPanel = new JPanel();
        SupportedLocale supportedLocale = this.supportedLocales[n];
        // Each locale is placed in exactly one section, so when this path runs every entry of
        // localePanels gets set before equalizePanelSizes reads it.
        if (guard == null) return ComponentFactory.wrap(jPanel, "East");
        if (supportedLocale.getCountries() != null) {
            ArString countries = supportedLocale.getCountries();
            if (countries.size() > 0) {
                // One row with any number of columns, one flag per country; countries with no flag
                // icon are skipped.
                jPanel.setLayout(new GridLayout(1, 0));
                countries = supportedLocale.getCountries();
                Iterator iterator = countries.iterator();
                while (iterator.hasNext()) {
                    ImageIcon imageIcon = LocaleManager.getFlag((String)iterator.next());
                    if (imageIcon == null) continue;
                    jPanel.add(new JLabel(imageIcon));
                }
            }
        }
        this.localePanels[n] = jPanel;
        return ComponentFactory.wrap(jPanel, "East");
    }

    /**
     * Wraps a read-only, word-wrapped text area in a borderless scroll pane whose vertical bar
     * appears only when needed.
     */
    public static JComponent createScrollPane(final JTextArea jTextArea, boolean styled) {
        jTextArea.setEditable(false);
        jTextArea.setForeground(PlafSupport.getTheme().getForeground());
        jTextArea.setWrapStyleWord(true);
        int[] guard = LocaleManager.getGuard();
        jTextArea.setLineWrap(true);
        JScrollPane jScrollPane = new JScrollPane(jTextArea);
        // Policy 20 shows the vertical scroll bar only when the text overflows.
        jScrollPane.setVerticalScrollBarPolicy(20);
        jScrollPane.setBorder(null);
        int n = styled ? 1 : 0;
        if (guard != null) {
            if (n == 0) {
                jTextArea.setBorder(null);
                return jScrollPane;
            }
            // The styled variant takes its colours from the look-and-feel keys and gets a
            // one-pixel top line plus 10, 10, 5, 10 pixels of padding below.
            jTextArea.setBackground(UIManager.getColor("LoginLanguageSelection.background"));
            jTextArea.setForeground(UIManager.getColor("ModernlanguageBottomPanel.foreground"));
            jScrollPane.setBackground(UIManager.getColor("LoginLanguageSelection.background"));
            n = 1;
        }
        jTextArea.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(n, 0, 0, 0, UIManager.getColor("ModernlanguageBottomPanel.border")), BorderFactory.createEmptyBorder(10, 10, 5, 10)));
        if (guard != null) return jScrollPane;
        jTextArea.setBorder(null);
        return jScrollPane;
    }

    private static JComponent createPlainScrollPane(JTextArea jTextArea) {
        return LanguageSelectionDialog.createScrollPane(jTextArea, false);
    }

    private static void setDisclaimerText(JTextArea jTextArea, String string) {
        LanguageSelectionDialog.setAreaText(jTextArea, string, false, jTextArea.getFont(), null);
    }

    /**
     * Sets the text and sizes the area from it: width is the font size times 25, height a share of
     * the character count.
     */
    public static void setAreaText(JTextArea jTextArea, String string, boolean scaleFont, Font font, Locale locale) {
        int[] guard = LocaleManager.getGuard();
        int n = scaleFont ? 1 : 0;
        if (guard != null) {
            if (n != 0) {
                int n2 = font.getSize();
                Font font2 = new Font(font.getName(), font.getStyle(), n2);
                // Fonts under 14 points are scaled from BASE_FONT and larger ones from
                // EXTRA_SMALL.
                font2 = ModernFontSizeSelection.getScaledFont(font2, n2 < 14 ? ModernFontSizeSelection.BASE_FONT : ModernFontSizeSelection.EXTRA_SMALL);
                jTextArea.setFont(font2);
            }
            jTextArea.setText(string);
            // For example, a 12-point font gives a preferred width of 300 pixels.
            n = jTextArea.getFont().getSize() * 25;
        }
        int n3 = n;
        // Unscaled text gets one pixel of height per three characters, so 600 characters give 200
        // pixels; scaled text gets one per character for CJK locales and one per two otherwise.
        n = string.length() / 3;
        if (guard == null) return;
        if (scaleFont) {
            boolean cjk = I18n.isCjkLocale(locale);
            if (cjk) {
                n = string.length();
            } else {
                n = string.length() / 2;
            }
        }
        jTextArea.setPreferredSize(new Dimension(n3, n));
    }

    /**
     * localize reads currentLocale, so calling this again after currentLocale changes relabels the
     * whole dialog in that language and resizes it to fit.
     */
    private void updateTexts() {
        int[] guard = LocaleManager.getGuard();
        this.setTitle(this.localize("Select_Language"));
        for (int n = 0; n < this.supportedLocales.length; ++n) {
            // Each radio button shows its locale's name translated into the current locale.
            this.radioButtons[n].setText(this.localize(this.supportedLocales[n].getName()));
            if (guard == null) return;
        }
        this.wbBorder.setText(this.localize("IB_Translations"));
        this.thirdPartyBorder.setText(this.localize("Third_Party_Translations"));
        LanguageSelectionDialog.setDisclaimerText(this.disclaimerArea, this.localize(this.getDisclaimerKey()));
        LanguageSelectionDialog.setDisclaimerText(this.thirdPartyArea, this.localize("Third_Party_Disclaimer"));
        this.okButton.setText(this.localize(this.okAction.getTag().getLangTag()));
        this.cancelButton.setText(this.localize(this.cancelAction.getTag().getLangTag()));
        // Sizes are equalized only after all texts are set, because the new labels change the
        // preferred widths; pack then resizes the window to match.
        this.equalizePanelSizes();
        this.pack();
        this.getRootPane().revalidate();
        this.repaint();
    }

    /**
     * Subclasses can override this to show a different disclaimer in the verified section.
     */
    protected String getDisclaimerKey() {
        return "WB_Disclaimer";
    }

    /**
     * Reports the chosen locale and its verified flag to LocaleManager.confirmTranslation; when no
     * button is selected, the current locale is kept instead.
     */
    private Locale getSelectedLocale() {
        int[] guard = LocaleManager.getGuard();
        SupportedLocale supportedLocale = this.getSelectedSupportedLocale();
        if (guard != null) {
            if (supportedLocale == null) {
                return this.currentLocale;
            }
            LocaleManager.confirmTranslation(supportedLocale.getName(), supportedLocale.isVerified());
        }
        return I18n.parseLocale(supportedLocale.getName());
    }

    private void updateLocale() {
        SupportedLocale supportedLocale = this.getSelectedSupportedLocale();
        if (supportedLocale == null) return;
        this.currentLocale = I18n.parseLocale(supportedLocale.getName());
    }

    /**
     * Returns the entry for the first selected radio button, or null when none is selected.
     */
    private SupportedLocale getSelectedSupportedLocale() {
        int[] guard = LocaleManager.getGuard();
        for (int i = 0; i < this.radioButtons.length; ++i) {
            if (guard != null && !this.radioButtons[i].isSelected()) continue;
            return this.supportedLocales[i];
        }
        return null;
    }

    /**
     * Static bridges let OkAction, CancelAction and the listeners in this package read and change
     * the private state.
     */
    static Locale setLocale(LanguageSelectionDialog languageSelectionDialog, Locale locale) {
        languageSelectionDialog.currentLocale = locale;
        return locale;
    }

    static Locale getLocale(LanguageSelectionDialog languageSelectionDialog) {
        return languageSelectionDialog.getSelectedLocale();
    }

    static void updateLocaleFrom(LanguageSelectionDialog languageSelectionDialog) {
        languageSelectionDialog.updateLocale();
    }

    static void refreshTexts(LanguageSelectionDialog languageSelectionDialog) {
        languageSelectionDialog.updateTexts();
    }
}
