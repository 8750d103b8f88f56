/*
 * Builds a panel that shows an HTML message beside an icon, with a right-aligned toolbar above the
 * message and a caller-supplied component stacked on top. The constructor lays everything out
 * once. updateUI re-applies link styling after look-and-feel refreshes, and it skips this while
 * the pane is still null.
 */
package obtator.jclient;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.Border;

import obtator.jtscomponents.html.HtmlTextPanes;
import obtator.jtscomponents.plaf.ModernUIDefaults;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.icons.IconLabelFactory;

public class HtmlMessagePanel extends JPanel
{
    private JTextPane htmlPane;
    private obtator.jtscomponents.ToolbarComponent actionBar;

    /**
     * Base icon size before scaling. For example, with a scale of 1.5 the scaled icon size is
     * (int) 172.5 = 172.
     */
    private static final int PANEL_GAP = 115;

    public HtmlMessagePanel(String htmlText, Border lowerRightBorder, JComponent bottomPanel)
    {

        layoutComponents(htmlText, lowerRightBorder, bottomPanel);
    }

    @Override
    public void updateUI()
    {

        String flag = BaseLoginWindow.getFlag();

        super.updateUI();

        // updateUI is already called by the JPanel constructor, before the pane exists
        if (htmlPane != null)
        {
            // Link styling is applied again so that it survives a look-and-feel refresh.
            ModernUIDefaults.applyLinkStyle(htmlPane);

        }
    }

    private void layoutComponents(String htmlText, Border itemBorder, JComponent footerPanel)
    {

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        String flag = BaseLoginWindow.getFlag();

        JLabel lowerRight;
        setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 5));
        // The scaled icon is used only when scaled icons are enabled and a flag is set. In every
        // other case the default icon is shown.
        if (Common.useScaledIcons()) {
            lowerRight = new JLabel(IconLabelFactory.getScaledIcon((int) (PANEL_GAP * LoginDialog.scale.getScale())));
            // Without a flag, the scaled label just built is discarded and replaced by one with
            // the default icon.
            if (flag == null) {
                lowerRight = new JLabel(IconLabelFactory.getDefaultIcon());
            }
        } else {
            lowerRight = new JLabel(IconLabelFactory.getDefaultIcon());
        }
        lowerRight.setBorder(itemBorder);

        ActionHandler lh = new ActionHandler(this);
        // The pane gets the action handler at creation. The hyperlink listener and link style are
        // added afterwards, so htmlPane is non-null from here on, which updateUI relies on.
        htmlPane = HtmlTextPanes.getInstance().createPane(htmlText, lh);
        HyperlinkHandler hl = new HyperlinkHandler(this);
        htmlPane.addHyperlinkListener(hl);
        ModernUIDefaults.applyLinkStyle(htmlPane);

        actionBar = new AlertToolbar(new ToolbarActions(this));

        JPanel barPanel = new JPanel(new BorderLayout());
        JPanel actionToolbar = ComponentFactory.wrapInPanelWithAlignment(actionBar, FlowLayout.RIGHT);
        actionToolbar.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        barPanel.add(actionToolbar, BorderLayout.NORTH);

        htmlPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        barPanel.add(htmlPane, BorderLayout.CENTER);

        // Add a row panel
        JPanel rowPanel = new JPanel();
        rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.X_AXIS));
        rowPanel.add(lowerRight);
        rowPanel.add(barPanel);

        // The vertical BoxLayout stacks children in the order they are added, so the footer
        // component sits above the icon-and-message row.
        add(footerPanel, BorderLayout.LINE_START);
        add(rowPanel);

    }
}
