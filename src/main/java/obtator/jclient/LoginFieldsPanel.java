/*
 * Builds the login fields form on a GridBagLayout, one row at a time. addRowCells places three
 * cells (label, field, extra) at gridy = rowCount, and addSpacer adds full-width gaps. Both
 * increment rowCount, so rows appear in call order. The constructor must run applyFonts before
 * buildLayout, because every row applies scaledFont and boldFont. Whether
 * BaseLoginWindow.getHeadline() is non-null changes which rows appear, their alignment, their
 * fonts and their fill. rowPanel is set only while addOptionalRows runs, and setRowVisible later
 * toggles it.
 */
package obtator.jclient;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import obtator.feature.configure.language.LocaleManager;
import obtator.jclient.ModernLoginUIConstants.Size;
import obtator.jtscomponents.plaf.modern.ModernFontSizeSelection;
import obtator.trader.common.UiComponents;
import obtator.trader.common.tag.CompetitionTags;

/**
 * Panel holding all login components
 */
public class LoginFieldsPanel extends JPanel {
    private static final Insets LABEL_INSETS = new Insets(5, 0, 5, 10);
    private static final Insets VALUE_INSETS = new Insets(0, 0, 0, 10);
    private static final Insets ROW_INSETS = new Insets(5, 0, 5, 0);
    private static final Insets NO_INSETS = new Insets(0, 0, 0, 0);
    private static final Insets FIRST_COLUMN_INSETS = new Insets(5, 5, 5, 0);
    private static final Insets LAST_COLUMN_INSETS = new Insets(0, 5, 0, 0);
    private static final int FIELD_WIDTH_CHARS = 30;

    /**
     * Source of every label, field and hint shown in the form; the panel only arranges them.
     */
    protected final BaseLoginWindow loginModel;
    private JPanel rowPanel;
    /**
     * Counts rows and spacers added so far; used as the gridy of each new three-cell row.
     */
    private int rowCount;
    protected Font scaledFont;
    private Font boldFont;

    /**
     * Constructor.
     *
     * @param loginModel -
     *            the login window that this panel is part of
     */
    public LoginFieldsPanel(BaseLoginWindow loginModel) {
        super();
        this.loginModel = loginModel;

        applyFonts();
        buildLayout();
    }

    protected void applyFonts() {

        scaledFont = ModernFontSizeSelection.getScaledFont(loginModel.getBaseFontComponent().getFont(),
            ModernFontSizeSelection.SMALL);
        // The bold font keeps the scaled size and any existing style, adding only BOLD; it is used
        // for the first column when a headline exists.
        boldFont = scaledFont.deriveFont(scaledFont.getStyle() | Font.BOLD);
    }

    private void buildLayout() {

        loginModel.registerComponent((JComponent) this);
        setLayout(new GridBagLayout());
        GridBagConstraints fieldGc = new GridBagConstraints();
        setBorder(BorderFactory.createEmptyBorder(ModernLoginUIConstants.pixels(Size.L), 0, 0, 0));

        // A wide span with EAST anchoring places the header label on its own line, right-aligned,
        // ahead of the rows.
        fieldGc.gridwidth = 22;

        fieldGc.anchor = GridBagConstraints.EAST;
        add(loginModel.getHeaderLabel(), fieldGc);

        addFieldRows(fieldGc);
        addSpacer(Size.S);
        // The optional rows get a fresh empty JLabel as their padding cell rather than one shared
        // with the field rows.
        addOptionalRows(fieldGc, new JLabel());
    }

    protected void addFieldRows(GridBagConstraints fieldGc) {

        boolean hasHeadline = BaseLoginWindow.getHeadline() != null;

        loginModel.getUserNameLabel().setText(CompetitionTags.PREFERRED_CHANNEL.getText());

        loginModel.getUserNameLabel().setHorizontalAlignment(SwingConstants.RIGHT);

        JLabel padLabel = new JLabel();
        // Starts as "alt user name shown"; with a headline this decides the alt user name and hint
        // rows, then the value is replaced by "any supported locale exists", which decides the
        // demo type row. Without a headline, the alt user name flag alone decides the demo type
        // row.
        boolean demoMode = loginModel.isAltUserNameShown();
        if (hasHeadline) {
            if (demoMode) {
                addRow(loginModel.getUserNameLabel(), loginModel.getUserNameAltField(), padLabel, fieldGc);

                addRow(new JLabel(), loginModel.getUserNameAltHint(), padLabel, fieldGc);
            }

            addRow(loginModel.getPasswordLabel(), loginModel.getPasswordField(), padLabel, fieldGc);

            addSpacer(Size.M);

            demoMode = LocaleManager.getSupportedLocales().length != 0;
        }

        if (demoMode) {
            addRow(loginModel.getDemoTypeLabel(), loginModel.getDemoTypeCombo(), padLabel, fieldGc);
        }

        addRow(loginModel.getTradingModeLabel(), loginModel.getTradingModeCombo(), padLabel, fieldGc);

        // With a headline, the saved logins row appears only when a saved logins button exists;
        // without a headline it always appears.
        if (hasHeadline) {
            if (loginModel.getSavedLoginsButton() != null) {
                addRow(loginModel.getSavedLoginsTitle(), loginModel.getSavedLoginsLabel(), padLabel, fieldGc);
            }
        } else {
            addRow(loginModel.getSavedLoginsTitle(), loginModel.getSavedLoginsLabel(), padLabel, fieldGc);
        }

        // In compact display the store-settings hint gets its own row under the check box;
        // otherwise it sits in the third column of the same row, followed by a medium gap.
        if (DisplayMode.isCompactDisplay()) {
            addRow(loginModel.getStoreSettingsLabel(), loginModel.getStoreSettingsCheckBox(), padLabel, fieldGc);
            addRow(padLabel, loginModel.getStoreSettingsHint(), padLabel, fieldGc);
            if (!hasHeadline) {
                addSpacer(Size.M);
            }

        } else {
            addRow(loginModel.getStoreSettingsLabel(), loginModel.getStoreSettingsCheckBox(),
                loginModel.getStoreSettingsHint(), fieldGc);
            addSpacer(Size.M);
        }

        addRow(loginModel.getRememberLabel(), loginModel.getRememberCheckBox(), padLabel, fieldGc);

        // The hint text is centred and its button is pinned to the right, so the button stays at
        // the edge while the text takes the remaining width.
        JPanel passwordHintPanel = new JPanel(new BorderLayout());
        passwordHintPanel.setOpaque(false);
        passwordHintPanel.add(loginModel.passwordHint, BorderLayout.CENTER);
        loginModel.passwordHint.setFont(scaledFont);
        passwordHintPanel.add(loginModel.passwordHintButton, BorderLayout.EAST);
        addRow(loginModel.hintLabel, passwordHintPanel, padLabel, fieldGc);

        JPanel userNameHintPanel = new JPanel(new BorderLayout());
        userNameHintPanel.setOpaque(false);
        userNameHintPanel.add(loginModel.getUserNameHintText(), BorderLayout.CENTER);
        loginModel.getUserNameHintText().setFont(scaledFont);
        userNameHintPanel.add(loginModel.getUserNameHintButton(), BorderLayout.EAST);
        addRow(loginModel.getUserNameHintLabel(), userNameHintPanel, padLabel, fieldGc);

        addRow(loginModel.getCapsLockHintLabel(), loginModel.getCapsLockHint(), padLabel, fieldGc);
    }

    /**
     * Adds the GDPR, caption and extra rows, each as a single pair panel in the middle column with
     * padding cells either side. Rows go through addRowCells with hintField false and frontPair
     * true.
     */
    protected void addOptionalRows(GridBagConstraints fieldGc, JLabel padLabel) {

        boolean hasHeadline = BaseLoginWindow.getHeadline() != null;

        LoginMode loginMode = loginModel.getLoginMode();

        if (hasHeadline) {

            if (loginModel instanceof LoginWindow) {
                LoginWindow loginWindow = (LoginWindow) loginModel;

                // The GDPR label and field row depends on the current login mode, but the GDPR
                // check box row is added for every LoginWindow when a headline exists.
                if (loginWindow.canUseMode(loginMode)) {
                    JPanel gdprPanel = createPairPanel(loginWindow.getGdprLabel(), loginWindow.getGdprField());
                    addRowCells(padLabel, gdprPanel, padLabel, false, true);
                }

                loginWindow.getGdprCheckBox().setOpaque(false);
                JPanel gdprCheckBoxPanel = createPairPanel(loginWindow.getGdprCheckBox(), loginWindow.getGdprHint());
                addRowCells(padLabel, gdprCheckBoxPanel, padLabel, false, true);
            }

            loginModel.getCaptionText().setOpaque(false);
            JPanel captionPanel = createPairPanel(loginModel.getCaptionText(), loginModel.getCaptionHint());
            addRowCells(padLabel, captionPanel, padLabel, false, true);
        }

        loginModel.getCaptionButton().setOpaque(false);
        // padLabel is statically a JLabel, so Java picks the more specific (JComponent, JLabel)
        // overload that puts glue between the two parts.
        JPanel captionDemoPanel = createPairPanel(loginModel.getCaptionButton(), padLabel);
        addRowCells(padLabel, captionDemoPanel, padLabel, false, true);

        // The inner pair is kept in rowPanel and then wrapped again, so setRowVisible hides only
        // the extra panel and its hint while the row's cells stay in the grid.
        rowPanel = createPairPanel(loginModel.getExtraPanel(), loginModel.getExtraHint());
        addRowCells(padLabel, createPairPanel(rowPanel, padLabel), padLabel, false, true);
        // The extra row starts visible only when the caption button is already selected.
        setRowVisible(loginModel.getCaptionButton().isSelected());

        addSpacer(Size.M);
    }

    /**
     * Creates a JPanel which holds 2 components on either side with glue
     * between them
     *
     * @param pair1
     *            component to go to the left of the panel
     * @param pair2
     *            component to go to the right of the panel
     *
     * @return panel holding both components
     */
    protected JPanel createPairPanel(JComponent pair1, JLabel pair2) {

        pair1.setOpaque(false);
        pair2.setOpaque(false);
        pair1.setFont(scaledFont);
        pair2.setFont(scaledFont);
        return UiComponents.createTransparentBoxPanel(BoxLayout.X_AXIS,
            new Component[] {pair1, Box.createHorizontalGlue(), pair2});
    }

    /**
     * Creates spacing between rows of components on the form
     *
     * @param size
     *            size of the spacing to be added
     */
    protected void addSpacer(Size size) {

        GridBagConstraints spacerGc = new GridBagConstraints();
        // The counter moves past the spacer so the next three-cell row gets a higher gridy than
        // it.
        ++rowCount;
        spacerGc.gridwidth = GridBagConstraints.REMAINDER;
        // The gap is a top inset on an empty transparent panel spanning the rest of the row.
        spacerGc.insets = new Insets(ModernLoginUIConstants.pixels(size), 0, 0, 0);
        JPanel spacer = new JPanel();
        spacer.setOpaque(false);
        add(spacer, spacerGc);
    }

    /**
     * Adds a row of components to the form
     *
     * @param component1
     *            component that should be added into the left most position on
     *            the form
     * @param component2
     *            component that should be added into the centre position on the
     *            form
     * @param component3
     *            component that should be added into the right most position on
     *            the form
     * @param gbc
     *            not used; each row builds its own constraints
     */
    protected void addRow(JComponent component1, JComponent component2, JComponent component3, GridBagConstraints gbc) {

        // Plain field rows let the middle cell fill in both directions and use the outer label and
        // row insets.
        addRowCells(component1, component2, component3, true, false);
    }

    /**
     * Lays out one row: c1 at column 0, c2 at column 1 and c3 at column 2, where c3 closes the row
     * with REMAINDER. hintField controls the middle cell's fill and, in compact display with a
     * headline, its fixed width; frontPair selects the tighter set of insets.
     */
    protected void addRowCells(JComponent c1, JComponent c2, JComponent c3, boolean hintField, boolean frontPair) {
        boolean hasHeadline = BaseLoginWindow.getHeadline() != null;

        c1.setForeground(UIManager.getColor("Label.foreground"));

        JLabel label;
        // Without a headline, any row whose first cell is a JLabel gets a fixed-width middle cell.
        boolean fixedWidth = c1 instanceof JLabel;

        if (hasHeadline) {

            if (fixedWidth) {
                label = (JLabel) c1;
                label.setHorizontalAlignment(
                    DisplayMode.isCompactDisplay() ? SwingConstants.LEFT : SwingConstants.RIGHT);
            }

            c1.setFont(boldFont);
            c2.setFont(scaledFont);
            c3.setFont(scaledFont);

            // With a headline, only field rows in compact display get the fixed width, whatever c1
            // is.
            fixedWidth = DisplayMode.isCompactDisplay() && hintField;
        }

        if (fixedWidth) {
            // The width is 30 times the width of 'n' and the height is the line height plus 6. For
            // example, a 7 px 'n' and a 16 px line give 210 x 22.
            c2.setPreferredSize(new Dimension(getFontMetrics(scaledFont).charWidth('n') * FIELD_WIDTH_CHARS,
                getFontMetrics(scaledFont).getHeight() + 6));
        }

        GridBagConstraints c = new GridBagConstraints();
        ++rowCount;
        // For label
        c.anchor = GridBagConstraints.EAST;
        c.gridx = 0;
        c.gridy = rowCount;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        if (frontPair) {
            c.insets = VALUE_INSETS;
        } else {
            c.insets = LABEL_INSETS;
        }
        // Columns 0 and 2 both get weight 1 and column 1 gets 0, so extra width is split between
        // the outer columns and the field column stays at its own width in the middle.
        c.weightx = 1;
        // This replaces any border c1 already had with a 20 px left margin.
        c1.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        add(c1, c);

        // For text field or combo box
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 1;
        c.gridy = rowCount;

        // Without a headline, non-hint middle cells keep their preferred size instead of
        // stretching across the column.
        if (hasHeadline) {
            c.fill = hintField ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        } else {
            c.fill = hintField ? GridBagConstraints.BOTH : GridBagConstraints.NONE;
        }

        if (frontPair) {
            c.insets = NO_INSETS;
        } else {
            c.insets = ROW_INSETS;
        }
        c.gridwidth = 1;
        c.weightx = 0;
        c.weighty = 1;
        add(c2, c);

        // For hint button
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 2;
        c.gridy = rowCount;
        c.fill = GridBagConstraints.NONE;
        if (frontPair) {
            c.insets = LAST_COLUMN_INSETS;
        } else {
            c.insets = FIRST_COLUMN_INSETS;
        }
        // REMAINDER ends the grid row after the third cell.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        c.weighty = 1;
        add(c3, c);
    }

    /**
     * Matches the heights of both components and places them after a 15 px leading strut, with a
     * 10 px strut between them, instead of glue.
     */
    private JPanel createPairPanel(JComponent c1, JComponent c2) {
        c1.setFont(scaledFont);
        c2.setFont(scaledFont);
        UiComponents.matchHeights(c1, c2);
        return UiComponents.createTransparentBoxPanel(BoxLayout.X_AXIS, new Component[] {
            Box.createHorizontalStrut(15), c1, Box.createHorizontalStrut(10), c2});
    }

    /**
     * Valid only after addOptionalRows has run, since rowPanel is assigned there.
     */
    public void setRowVisible(boolean selected) {
        rowPanel.setVisible(selected);
    }
}
