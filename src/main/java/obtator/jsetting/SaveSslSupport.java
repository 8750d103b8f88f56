/*
 * Keeps Logon SupportsSSL current for one Endpoint. The value is a semicolon-separated list of
 * comma-separated records whose first field is the endpoint's hostPort text. appendConnectionEntry
 * writes such a record as hostPort, true, the OvernightManager date and the connection's SSL flag.
 * A matching record is rebuilt where it stands, other records keep their order, and a missing
 * record is appended. Nothing is saved when saving isn't allowed, when a matching record is too
 * short, or when it already shows today's check with the same SSL use.
 */
package obtator.jsetting;

import java.util.List;

import obtator.jconnection.Endpoint;
import obtator.jsetting.BaseIniFile.SupportsSslToken;
import obtator.jutils.OvernightManager;
import obtator.jutils.StringUtils;

final class SaveSslSupport implements Runnable {

    final Endpoint connection;

    SaveSslSupport(final Endpoint connection) {
        this.connection = connection;
    }

    public void run() {
        final IniFile ini = new IniFile();

        boolean save = true, saveMarker = false;

        final boolean saveAllowed = IniFile.isSaveAllowed();

        final String path = IniFile.getFilePath();

        ini.load(path);

        final String entry = ini.getValue("Logon", "SupportsSSL");

        final StringBuilder sb = new StringBuilder();

        if (saveAllowed && entry != null) {
            for (final String next : StringUtils.split(entry, ";")) {
                final String hostPort = connection.hostPort();

                // Matched on the record's first field, which must equal this host and port.
                final boolean matches = next.equals(hostPort) || next.startsWith(hostPort + ",");

                if (matches) {
                    saveMarker = true;

                    final List<String> strings = StringUtils.split(next, ",");

                    final int size = strings.size();

                    // A matching record too short to hold the last-checked field aborts the whole
                    // update and leaves the file untouched.
                    if (size <= SupportsSslToken.SSL_RECORD_LAST_CHECKED.index) {
                        IniFile.getLogger().info("Wrong format of SSL support status: {}.", entry);

                        save = false;
                        break;
                    }

                    final String date = strings.get(SupportsSslToken.SSL_RECORD_LAST_CHECKED.index);

                    final Boolean supported = Boolean.valueOf(strings.get(SupportsSslToken.SSL_RECORD_AVAILABILITY.index));

                    // A record without a last-used field gives null here, so the check below fails
                    // and the record is rebuilt.
                    final Boolean useSsl = strings.size() <= SupportsSslToken.SSL_RECORD_LAST_USED.index ? null : Boolean.valueOf(strings.get(SupportsSslToken.SSL_RECORD_LAST_USED.index));

                    //	A record checked today that matches the connection needs no update.
                    if (StringUtils.equals(OvernightManager.getDate(), date)
                            && supported
                            && useSsl != null
                            && useSsl.booleanValue() == connection.isSsl()) {
                        save = false;
                        break;
                    }

                    // The matching record is replaced by a fresh one at the same position in the
                    // list.
                    appendConnectionEntry(sb);
                } else {
                    // Non-matching records are copied unchanged, separated by semicolons.
                    if (sb.length() > 0) {
                        sb.append(";");
                    }

                    sb.append(next);
                }
            }
        }

        if (saveAllowed) {
            // With no matching record, or no SupportsSSL value at all, a new record is appended;
            // an absent value becomes just this connection's record.
            if (!saveMarker) {
                appendConnectionEntry(sb);
            }
        }

        if (saveAllowed && save) {
            ini.setValue("Logon", "SupportsSSL", sb.toString());
            IniFile.save(ini, path);
        }
    }

    private void appendConnectionEntry(final StringBuilder sb) {
        if (IniFile.isSaveAllowed()) {
            if (sb.length() > 0) {
                sb.append(";");
            }

            sb.append(connection.hostPort());
            sb.append(",").append(true);
            sb.append(",").append(OvernightManager.getDate());
            sb.append(",").append(connection.isSsl());
        }
    }
}
