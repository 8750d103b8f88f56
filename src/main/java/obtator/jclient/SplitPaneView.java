/*
 * Lays out a view as a horizontal split between a form panel and two side-by-side scrollable
 * panes, and switches between a form layout and a table layout. initLayout runs once from the
 * constructor. It creates the panes, wraps them in scroll panes, builds the form side, registers
 * the three components with the shared BaseLoginWindow context, and then calls applyContext to
 * choose the starting layout. The show methods only change preferred sizes, visibility and the
 * divider location, so they can be called repeatedly.
 */
package obtator.jclient;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.Border;

public class SplitPaneView
        extends JPanel
        implements trader.common.Refreshable, DisconnectEvent
{

    /**
     * Vertical scroll step shared by both scroll panes.
     */
    private final static int SCROLL_INCREMENT = 10;
    protected final BaseLoginWindow context;
    private SecondaryPane secondaryPane;
    private PrimaryPane primaryPane;
    private JPanel footerPanel;
    private JPanel formPanel;
    protected JSplitPane splitPane;
    protected JScrollPane primaryScroll;
    protected JScrollPane secondaryScroll;

    public SplitPaneView(BaseLoginWindow rs) {
        context = rs;
        initLayout();
    }

    /**
     * Subclasses may override this method, but they must set both fields, because initLayout reads
     * them immediately afterwards.
     */
    protected void createPanes() {
        primaryPane = new PrimaryPane(context);
        secondaryPane = new SecondaryPane(context);
    }

    protected void initLayout() {

        createPanes();

        setOpaque(false);

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        secondaryScroll = new JScrollPane(
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        secondaryScroll.setOpaque(false);
        secondaryScroll.getVerticalScrollBar().setUnitIncrement(SCROLL_INCREMENT);
        secondaryScroll.setViewportView(getSecondaryPane());

        primaryScroll = new JScrollPane(
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        primaryScroll.setOpaque(false);
        primaryScroll.getVerticalScrollBar().setUnitIncrement(SCROLL_INCREMENT);
        primaryScroll.setViewportView(getPrimaryPane());

        JPanel tablePanes = new JPanel();
        tablePanes.setLayout(new BoxLayout(tablePanes, BoxLayout.X_AXIS));
        tablePanes.setOpaque(false);
        // The primary pane sits to the left of the secondary pane.
        tablePanes.add(primaryScroll);
        tablePanes.add(secondaryScroll);

        formPanel = buildFormPanel();

        formPanel.setOpaque(false);
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, formPanel, tablePanes);
        // A zero-width divider leaves the split position to the show methods alone.
        splitPane.setDividerSize(0);
        splitPane.setOpaque(false);
        add(splitPane, BorderLayout.CENTER);

        // These casts require both panes to be JComponent instances.
        context.installComponent((JComponent) getPrimaryPane());
        context.installComponent((JComponent) getSecondaryPane());
        context.installComponent(formPanel);

        // A one-pixel line on the left edge separates the secondary pane from the primary pane.
        Border b = BorderFactory.createMatteBorder(0, 1, 0, 0, LayoutMetrics.separatorColor);
        getSecondaryPane().setBorder(b);

        // This call must come last, because the show methods use formPanel, both scroll panes and
        // splitPane.
        applyContext(context);
    }

    private JPanel buildFormPanel() {

        JPanel p = new JPanel();
        p.setOpaque(false);
        p.setAlignmentX(Component.LEFT_ALIGNMENT);

        p.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        // The empty filler in row 0 takes all extra vertical space, which pushes the footer in row
        // 1 to the bottom.
        c.weighty = 1;
        // The constraints object is reused, so the footer row inherits these insets as well.
        c.insets = new Insets(50, 35, 50, 35); // top left bottom right

        JPanel dummyPanel = new JPanel();
        String flag = BaseLoginWindow.getFlag();

        dummyPanel.setOpaque(false);

        p.add(dummyPanel, c);

        footerPanel = context.getFooterPanel();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0.5;

        // without a flag the footer panel itself is returned, or the wrapper panel when there is none
        JPanel result = footerPanel != null ? footerPanel : p;
        // With a flag set, the wrapper panel is always returned, and the footer is placed in it
        // only when the context supplied one.
        if (flag != null) {
            if (footerPanel != null) {
                footerPanel.setOpaque(false);
                p.add(footerPanel, c);
            }
            result = p;
        }

        return result;
    }

    @Override
    public PrimaryPaneContent getPrimaryPane() {
        return primaryPane;
    }

    @Override
    public SecondaryPane getSecondaryPane() {
        return secondaryPane;
    }

    @Override
    public JScrollPane getSecondaryScroll() {
        return secondaryScroll;
    }

    /**
     * The form is shown at full width, the primary pane beside it, and the secondary pane is
     * hidden with zero width.
     */
    public void showFormLayout() {

        formPanel.setPreferredSize(
                new java.awt.Dimension(LayoutMetrics.getFormPanelWidth(), LayoutMetrics.getPanelHeight()));
        primaryScroll.setPreferredSize(
                new java.awt.Dimension(LayoutMetrics.getPrimaryPaneWidth(), LayoutMetrics.getPanelHeight()));
        secondaryScroll.setPreferredSize(
                new java.awt.Dimension(0, LayoutMetrics.getPanelHeight()));
        formPanel.setVisible(true);
        primaryScroll.setVisible(true);
        secondaryScroll.setVisible(false);

        // Placing the divider at the form width gives the form exactly its preferred width on the
        // left.
        splitPane.setDividerLocation(LayoutMetrics.getFormPanelWidth());
    }

    public void showTableLayout() {

        formPanel.setPreferredSize(
                new java.awt.Dimension(0, LayoutMetrics.getPanelHeight()));
        primaryScroll.setPreferredSize(
                new java.awt.Dimension(LayoutMetrics.getPrimaryPaneWidth(),
                        LayoutMetrics.getPanelHeight()));

        // The secondary pane takes the width the form had, so the combined preferred width stays
        // formWidth + primaryWidth in both layouts.
        secondaryScroll.setPreferredSize(
                new java.awt.Dimension(LayoutMetrics.getFormPanelWidth(),
                        LayoutMetrics.getPanelHeight()));
        primaryScroll.setVisible(true);
        secondaryScroll.setVisible(true);
        formPanel.setVisible(false);

        // A divider at 0 hands the whole width to the table side.
        splitPane.setDividerLocation(0);
    }

    @Override
    public void clearState() {
    }

    @Override
    public void applyContext(BaseLoginWindow rs) {

        String flag = BaseLoginWindow.getFlag();

        // With a flag set, the context decides between table and form layout.
        if (flag != null) {
            boolean emptyWrap = !rs.isTableLayout();
            if (emptyWrap) {
                showFormLayout();
            } else {
                showTableLayout();
            }
        }

        // Without a flag, the form layout is always used, whatever the context reports.
        if (flag != null) {
            return;
        }

        showFormLayout();
    }
}
