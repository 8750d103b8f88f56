package obtator.jclient.login;

import java.util.ArrayList;
import java.util.List;

/**
 * The demo log-ons remembered on this machine, oldest first; stored in the [demo] section.
 */
public class LoginSource {
    private final List<String> entries = new ArrayList<>();

    public void add(final String entry) {
        this.entries.remove(entry);
        this.entries.add(entry);
    }

    public List<String> getEntries() {
        return this.entries;
    }
}
