/*
 * Shows the channels from the dialog settings in a single-selection list and records the one the
 * user confirms. The static create factory picks the Dialog or Frame constructor from the parent's
 * type, and both constructors run initialize, which builds the list panel and hands it to
 * installContent. The OK and cancel actions and the list listener are given this dialog, and the
 * static entry points at the end lead to onOk, onCancel and updateTooltip. onOk stores the chosen
 * channel in selectedItem and completes with accepted set, while onCancel clears accepted and
 * disposes.
 */
package obtator.jauthentication;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;

import obtator.jtscomponents.ButtonSizeGroup;
import obtator.jtscomponents.TooltipTrigger;
import obtator.jutils.MessageDialogs;
import obtator.jutils.StringUtils;
import obtator.trader.action.TraderAction;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.PanelFactory;
import obtator.trader.common.tag.CompetitionTags;
import obtator.trader.common.url.MiscUrls;

public class ChannelSelectDialog extends AuthDialogBase {

    /**
     * Holds ListItem wrappers, not channels; it is built in createContent and read again in onOk,
     * so onOk must not run before construction ends.
     */
    private JList<ListItem> choiceList;
    /**
     * Stays null until onOk resolves a non-null channel; callers read it through getSelectedItem
     * once the dialog has closed.
     */
    private obtator.jauthentication.Channel selectedItem;
    /**
     * Both actions receive this dialog at field initialization, which runs before the constructor
     * body, so they exist when createContent turns them into buttons.
     */
    private TraderAction okAction = new FirstOptionAction(this, CompetitionTags.OK_LABEL.text());
    private final TraderAction cancelAction = new SecondOptionAction(this, CompetitionTags.CANCEL_LABEL.text());

    @Override
    protected MiscUrls getUrlType() {
        return MiscUrls.sdsaHelp;
    }

    public obtator.jauthentication.Channel getSelectedItem() {
        return this.selectedItem;
    }

    @Override
    protected boolean requiresInput() {
        return true;
    }

    /**
     * The parent must be a Dialog or a Frame, and any other Window subtype fails the Frame cast
     * with ClassCastException. A null parent fails instanceof and goes to the Frame constructor.
     */
    public static ChannelSelectDialog create(final Window parent, final ImageDialogBuilder handler) {
        return parent instanceof Dialog ? new ChannelSelectDialog((Dialog) parent, handler) : new ChannelSelectDialog((Frame) parent, handler);
    }

    private ChannelSelectDialog(final Dialog parent, final ImageDialogBuilder handler) {
        // initialize runs only after super returns because it reads settings and getContentArea
        // from the base class.
        super(parent, handler.withAccount(CompetitionTags.CHANNEL_SELECT_TITLE));
        this.initialize();
    }

    private ChannelSelectDialog(final Frame parent, final ImageDialogBuilder handler) {
        super(parent, handler.withAccount(CompetitionTags.CHANNEL_SELECT_TITLE));
        this.initialize();
    }

    private void initialize() {
        final JPanel rootPanel = this.getContentArea();
        // The settings supply both the full channel list and the preferred channel used for
        // preselection.
        rootPanel.add(this.createContent(this.settings.getDevices(), this.settings.getSelectedDevice()));
        this.installContent(rootPanel);
    }

    private JPanel createContent(final List<obtator.jauthentication.Channel> items, final obtator.jauthentication.Channel selectedChannel) {
        // Keeps the channel order, wrapping each channel through toListItem.
        final List<ListItem> listItems = items.stream().map(ChannelSelectDialog::toListItem).collect(Collectors.toList());
        final boolean b = Flags.isOn();
        this.choiceList = new JList<ListItem>(listItems.<ListItem>toArray(new ListItem[listItems.size()]));
        // Mode 0 is ListSelectionModel.SINGLE_SELECTION, so onOk sees at most one selected entry.
        this.choiceList.setSelectionMode(0);
        // Preselect the entry of the preferred channel, or the first entry
        ListItem selectedKey = listItems.get(0);
        // The first entry is read through get(0), so at least one channel is required, and an
        // empty list throws IndexOutOfBoundsException.
        Label_0138: {
            if (b) {
                // A null preferred channel keeps the first entry. Otherwise the loop stops at the
                // first entry whose channel matches under StringUtils.areEqual, so with duplicates
                // the earliest match wins. For example, with channels A, B and C and B preferred,
                // the second entry is chosen.
                if (selectedChannel != null) {
                    final Iterator<ListItem> iterator = listItems.iterator();
                    while (iterator.hasNext()) {
                        final ListItem next = iterator.next();
                        if (!b) {
                            break Label_0138;
                        }
                        if (b && !StringUtils.areEqual(ListItem.getChannel(next), selectedChannel)) {
                            continue;
                        }
                        selectedKey = next;
                        if (b) {
                            break;
                        }
                    }
                }
                // Passing true also scrolls the list so the chosen entry is visible. The listeners
                // are added after this call, so the preselection does not raise a tooltip through
                // onSelectionChanged.
                this.choiceList.setSelectedValue(selectedKey, true);
                this.choiceList.addMouseMotionListener(new ChannelListMouseListener(this));
                this.choiceList.addListSelectionListener(ChannelSelectDialog::onSelectionChanged);
            }
        }
        // Uses a 5-pixel vertical gap, with the prompt on the west, the list in the centre, a
        // filler on the east and the buttons on the south.
        final JPanel rootPanel = new JPanel(new BorderLayout(0, 5));
        final JTextArea description = ComponentFactory.createTextArea(CompetitionTags.CHANNEL_SELECT_PROMPT, 20);
        rootPanel.add(description, "West");
        rootPanel.add(this.choiceList, "Center");
        rootPanel.add(ComponentFactory.createFiller(), "East");
        // equalize is called on the group before get reads the buttons back, and get indexes
        // follow add order: 0 is OK, 1 is cancel, 2 is help.
        final ButtonSizeGroup buttonList2 = new ButtonSizeGroup();
        buttonList2.add(this.okAction.toButton(false));
        buttonList2.add(this.cancelAction.toButton(false));
        buttonList2.add(this.helpAction.toButton(false));
        buttonList2.equalize();
        final JPanel buttonPanel = PanelFactory.row(new Component[]{buttonList2.get(0), Box.createHorizontalStrut(15), buttonList2.get(1), Box.createHorizontalStrut(15), buttonList2.get(2)});
        // FlowLayout(2) is FlowLayout.RIGHT, so the button row sits at the right edge.
        final JPanel buttonPanelWrapper = new JPanel(new FlowLayout(2));
        buttonPanelWrapper.add(buttonPanel);
        rootPanel.add(buttonPanelWrapper, "South");
        rootPanel.setBorder(this.emptyBorder(15, 10, 5, 5));
        // Turning opacity off on these panels and the list stops them painting their own
        // background, so the dialog background shows through.
        rootPanel.setOpaque(false);
        buttonPanelWrapper.setOpaque(false);
        description.setOpaque(false);
        description.setBorder(null);
        buttonPanel.setOpaque(false);
        this.choiceList.setOpaque(false);
        description.setForeground(UIManager.getColor("ModernLaucherText.foreground"));
        return rootPanel;
    }

    /**
     * When the channel has a description, it is formatted into the tooltip text and the tooltip is
     * shown at the event, and the method returns. Otherwise the text is cleared and the tooltip
     * hidden. When the flag is off, the text is left untouched and the tooltip is only hidden.
     */
    private static void updateTooltip(final MouseEvent e, final JComponent ob, final obtator.jauthentication.Channel channel) {
        final boolean f = Flags.isOff();
        if (!f) {
            if (obtator.jauthentication.Channel.hasDescription(channel)) {
                ob.setToolTipText(StringUtils.format(CompetitionTags.CHANNEL_TOOLTIP.text(), new String[]{channel.getDescription()}));
                TooltipTrigger.show(e);
                if (!f) {
                    return;
                }
            }
            ob.setToolTipText(null);
        }
        TooltipTrigger.hide();
    }

    /**
     * Leaves selectedItem as it was.
     */
    private void onCancel() {
        this.accepted = false;
        this.dispose();
    }

    /**
     * A non-null channel sets accepted, sets resultText to the fixed "OK" and calls complete.
     * Otherwise the prompt text is shown as a message and the dialog stays open.
     */
    private void onOk() {
        final boolean f = Flags.isOn();
        this.selectedItem = ListItem.getChannel(this.choiceList.getSelectedValue());
        Window window = this;
        if (f) {
            if (this.selectedItem != null) {
                this.accepted = true;
                this.resultText = "OK";
                this.complete();
                if (f) {
                    return;
                }
            }
            // The message is shown over the owner window on this path. When the flag is off, it is
            // shown over this dialog instead.
            window = this.getOwnerWindow();
        }
        MessageDialogs.showMessage(window, CompetitionTags.CHANNEL_SELECT_PROMPT.text());
    }

    /**
     * Receives each selection change on the list and turns it into a tooltip update.
     */
    private static void onSelectionChanged(final ListSelectionEvent e) {
        final JList list = (JList)e.getSource();
        final boolean f = Flags.isOn();
        final ListModel model = list.getModel();
        final int selectedIndex = list.getSelectedIndex();
        // Index -1 means nothing is selected, which gives a null item, and with the flag on also a
        // null channel.
        final ListItem item = (selectedIndex > -1) ? ((ListItem)model.getElementAt(selectedIndex)) : null;
        final obtator.jauthentication.Channel channel;
        if (f) {
            channel = (item == null) ? null : ListItem.getChannel(item);
        }
        else {
            channel = ListItem.getChannel(item);
        }
        // Id 503 is MouseEvent.MOUSE_MOVED. The event is built at x 0, y 50 so TooltipTrigger can
        // place the tooltip as if the pointer had moved over the list.
        updateTooltip(new MouseEvent(list, 503, System.currentTimeMillis(), 0, 0, 50, 0, false), list, channel);
    }

    private static ListItem toListItem(final obtator.jauthentication.Channel channel) {
        return new ListItem(channel, null);
    }

    // Entry points for the action and listener classes of this dialog.
    static void confirm(final ChannelSelectDialog dialog) {
        // Runs the same path as the OK button, including the message when nothing usable is
        // selected.
        dialog.onOk();
    }

    static void cancel(final ChannelSelectDialog dialog) {
        dialog.onCancel();
    }

    static void showTooltip(final MouseEvent e, final JComponent ob, final obtator.jauthentication.Channel channel) {
        updateTooltip(e, ob, channel);
    }
}
