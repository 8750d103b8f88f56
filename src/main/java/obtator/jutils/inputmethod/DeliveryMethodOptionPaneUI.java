/*
 * Option pane UI that asks the user to choose SMS or voice delivery for a security code. The
 * constructor enables and preselects radio buttons from a bit mask of available methods,
 * getMessage lays them out under the prompt, and getDeliveryMethod reads the choice back
 * afterwards. Both areas use the login screen background, and update copies a child's background
 * onto the pane before painting, as AuthOptionPaneUI does.
 */
package obtator.jutils.inputmethod;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicOptionPaneUI;

import obtator.jauthentication.SecurityCodeMessage.DeliveryMethod;
import obtator.trader.common.UiComponents;
import obtator.trader.common.tag.CompetitionTags;

public class DeliveryMethodOptionPaneUI extends BasicOptionPaneUI {
    private final JRadioButton smsButton;
    private String prompt;
    private final JRadioButton voiceButton;

    // availableMethods is a bit mask of DeliveryMethod codes.
    public DeliveryMethodOptionPaneUI(String message, int availableMethods) {
        smsButton = new JRadioButton(CompetitionTags.TEXT.getText());
        voiceButton = new JRadioButton(CompetitionTags.VOICE.getText());
        this.prompt = message;
        // SMS is preferred: it is selected when its bit is set; otherwise it is disabled and voice
        // is selected, e.g. a mask with only the VOICE bit leaves voice selected and SMS greyed
        // out.
        if ((availableMethods & DeliveryMethod.SMS.code()) == 0) {
            smsButton.setEnabled(false);
            smsButton.setSelected(false);
            voiceButton.setSelected(true);
        } else {
            smsButton.setSelected(true);
        }

        // A missing VOICE bit disables and clears voice; with neither bit set, both buttons end up
        // disabled and unselected.
        if ((availableMethods & DeliveryMethod.VOICE.code()) == 0) {
            voiceButton.setEnabled(false);
            voiceButton.setSelected(false);
        }

    }

    public DeliveryMethod getDeliveryMethod() {
        // Defaults to SMS, so a pane with nothing selected still reports SMS.
        DeliveryMethod method = DeliveryMethod.SMS;
        if (this.voiceButton.isSelected()) {
            method = DeliveryMethod.VOICE;
        }

        return method;
    }

    @Override
    protected Object getMessage() {
        // Grouping makes the two buttons mutually exclusive; a new group is made on each call.
        ButtonGroup group = new ButtonGroup();
        group.add(this.smsButton);
        group.add(this.voiceButton);
        // One row of five cells: empty labels in cells 0, 2 and 4 space the two buttons evenly.
        JPanel panel = new JPanel(new GridLayout(1, 5));
        panel.setOpaque(false);
        panel.setAlignmentX(0.5F);
        panel.add(new JLabel());
        panel.add(this.smsButton);
        panel.add(new JLabel());
        panel.add(this.voiceButton);
        panel.add(new JLabel());
        JLabel promptLabel = new JLabel(this.prompt);
        promptLabel.setAlignmentX(0.5F);
        JPanel verticalPanel = new JPanel();
        verticalPanel.setOpaque(false);
        // Vertical stack (axis 1) of the centered prompt, a 5-pixel gap and the button row.
        verticalPanel.setLayout(new BoxLayout(verticalPanel, 1));
        verticalPanel.add(promptLabel);
        verticalPanel.add(Box.createVerticalStrut(5));
        verticalPanel.add(panel);

        return verticalPanel;
    }

    @Override
    protected Container createMessageArea() {
        Container messagePane = super.createMessageArea();
        UiComponents.setDeepBackground(messagePane, UIManager.getColor("LoginAuthenticationScreen.background"));
        return messagePane;
    }

    @Override
    protected Container createButtonArea() {
        JPanel base = (JPanel)super.createButtonArea();
        base.setBorder(null);
        base.setOpaque(false);
        // The background is set even though the panel is not opaque, because update copies a
        // child's background onto the pane, so this color can reach the pane without this panel
        // painting it.
        base.setBackground(UIManager.getColor("LoginAuthenticationScreen.background"));
        return base;
    }

    @Override
    public void update(Graphics g, JComponent c) {
        if (c.getComponentCount() > 1) {
            c.setBackground(c.getComponent(1).getBackground());
        }

        super.update(g, c);
    }
}
