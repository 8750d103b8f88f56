/*
 * Maintains Logon UserNameToDirectory, a semicolon-separated list of name,path pairs, adding or
 * replacing the pair for this name. The new value is always set on the loaded IniFile, but it is
 * saved to IniFile's path only when saving is allowed. When StringUtils reports no current user,
 * the dirty flag is set to the opposite of that permission.
 */
package obtator.jsetting;

import java.util.List;

import obtator.jutils.CollectionUtils;
import obtator.jutils.StringUtils;

final class SaveUserNameDirectories implements Runnable {

    final String name;
    final String path;
    final boolean enabled;

    SaveUserNameDirectories(final boolean enabled, final String name, final String path) {

        this.enabled = enabled;
        this.name = name;
        this.path = path;
    }

    public void run() {

        final IniFile ini = new IniFile();

        final boolean saveAllowed = IniFile.isSaveAllowed();

        final String filePath = IniFile.getFilePath();

        ini.load(filePath);

        final String entries = ini.getValue("Logon", "UserNameToDirectory");

        final StringBuilder sb = new StringBuilder();

        // With no existing value, the list starts with this one pair; name u1 and path /d give
        // u1,/d.
        if (entries == null) {
            appendDirectoryEntry(sb);
        } else if (saveAllowed && enabled) {

            // found records whether a pair for this name was replaced, so that an absent one is
            // appended after the loop; a,/x;b,/y with name b and path /z gives a,/x;b,/z.
            boolean found = false;
            for (final String next : StringUtils.split(entries, ";")) {

                final List<String> strings = StringUtils.split(next, ",");

                //	Entries without a directory part are dropped.
                if (CollectionUtils.isNullOrEmpty(strings) || strings.size() <= 1) {
                    continue;
                }

                //	An entry for the same user name is replaced by the new one.
                if (StringUtils.equals(strings.get(0), name)) {
                    found = true;
                    appendDirectoryEntry(sb);
                } else {
                    if (sb.length() > 0) {
                        sb.append(";");
                    }

                    sb.append(next);
                }
            }
            if (!found) {
                appendDirectoryEntry(sb);
            }
        } else {
            appendDirectoryEntry(sb.append(entries));

            if (!saveAllowed) {
                appendDirectoryEntry(sb);
            }
        }

        ini.setValue("Logon", "UserNameToDirectory", sb.toString());

        if (saveAllowed) {
            IniFile.save(ini, filePath);
        }

        if (StringUtils.getCurrentUser() == null) {
            IniFile.setDirty(!saveAllowed);
        }
    }

    /**
     * Separates the new pair from earlier text with a semicolon, and appends nothing while saving
     * is blocked.
     */
    private void appendDirectoryEntry(final StringBuilder sb) {
        if (!IniFile.isSaveBlocked()) {
            if (!StringUtils.isEmpty(sb) && sb.length() > 0) {
                sb.append(";");
            }
            sb.append(name).append(",").append(path);
        }
    }
}
