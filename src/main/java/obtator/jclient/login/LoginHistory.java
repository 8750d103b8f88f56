package obtator.jclient.login;

import java.util.ArrayList;
import java.util.List;

import obtator.jtscomponents.SelectableItem;
import obtator.jutils.StringUtils;

/**
 * The user names saved on this machine, oldest first; offered in a popup under the user-name
 * field when the credentials are locked.
 */
public class LoginHistory {
    private final List<SelectableItem> entries = new ArrayList<>();

    public void add(final String userName) {
        if (StringUtils.isEmpty(userName)) {
            return;
        }
        this.entries.removeIf(item -> userName.equals(item.getText()));
        this.entries.add(() -> userName);
    }

    public int count() {
        return this.entries.size();
    }

    public List<SelectableItem> getEntries() {
        return this.entries;
    }
}
