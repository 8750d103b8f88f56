package obtator.jauthentication;

/**
 * One entry of the channel list: the channel and an optional value; it shows the channel's
 * display name.
 */
class ListItem {
    private final Channel channel;
    private final Object value;

    ListItem(Channel channel, Object value) {
        this.channel = channel;
        this.value = value;
    }

    Object getValue() {
        return value;
    }

    static Channel getChannel(ListItem item) {
        return item == null ? null : item.channel;
    }

    @Override
    public String toString() {
        return channel == null ? "" : channel.getDisplayName();
    }
}
