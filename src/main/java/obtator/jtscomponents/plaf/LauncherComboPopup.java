/*
 * Extends the basic combo popup for LauncherComboBoxUI. When the UI's m_showPopupScrollbar flag is
 * off, the popup is sized to the list's full preferred height. The list and scroller are styled
 * from ListStyler and the popup color scheme.
 */
package obtator.jtscomponents.plaf;

import java.awt.Rectangle;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboPopup;

@SuppressWarnings({"ProtectedField"})
public class LauncherComboPopup extends BasicComboPopup {
    final LauncherComboBoxUI ui;

    protected LauncherComboPopup(LauncherComboBoxUI ui, JComboBox comboBox) {
        super(comboBox);
        this.ui = ui;
    }

    @Override
    protected Rectangle computePopupBounds(int px, int py, int pw, int ph) {
        // The requested height ph is ignored in this branch, so a long list yields a tall popup
        // that never needs to scroll.
        if (!ui.m_showPopupScrollbar) {
            return new Rectangle(px, py, pw, list.getPreferredSize().height);
        } else {
            return super.computePopupBounds(px, py, pw, ph);
        }
    }

    @Override
    protected void configureList() {
        // Styling runs after the basic configuration so that it overrides the basic defaults.
        super.configureList();
        applyListStyle();
    }

    @Override
    protected void configureScroller() {
        super.configureScroller();
        scroller.setBackground(PlafSupport.getPopupScheme().getScrollerColor());
    }

    // A subclass can override this to style the list another way.
    protected void applyListStyle() {
        ListStyler.applyTo(list);
    }
}
