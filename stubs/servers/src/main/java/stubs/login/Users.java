package stubs.login;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in login server: its user file. One user a line, {@code name password factor [options]}
 * ({@code #} starts a comment). The factor is the second factor the server asks for after the
 * password: {@code none}, one of {@code card sms voice challenge qr temp}, or
 * {@code choose:<factor>,<factor>...} to let the user pick. Options (comma-separated) mark the
 * users the server treats specially: {@code needssl}, {@code competing}, {@code demo-unallocated},
 * {@code redirect}, {@code expired}, {@code locked}, {@code readonly},
 * {@code backup}, {@code update-required}. Names are matched without
 * regard to case. The file is read again on every login, so edits count at once.
 */
final class Users {

    /** One user of the file. */
    static final class User {
        final String name;
        final String password;
        final String[] factors;
        final Set<String> options;

        User(String name, String password, String[] factors, Set<String> options) {
            this.name = name;
            this.password = password;
            this.factors = factors;
            this.options = options;
        }

        boolean has(String option) {
            return options.contains(option);
        }

        /** Whether the user picks the factor (several offered). */
        boolean choosesFactor() {
            return factors.length > 1;
        }
    }

    private final File file;

    Users(File file) {
        this.file = file;
    }

    /** The user of that name, or null. */
    User find(String name) throws IOException {
        return read().get(name == null ? "" : name.toLowerCase());
    }

    Map<String, User> read() throws IOException {
        Map<String, User> users = new LinkedHashMap<>();
        int n = 0;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            n++;
            int hash = line.indexOf('#');
            String text = (hash >= 0 ? line.substring(0, hash) : line).trim();
            if (text.isEmpty()) {
                continue;
            }
            String[] cols = text.split("\\s+");
            if (cols.length < 3) {
                throw new IOException(file + ":" + n + ": name, password and factor expected");
            }
            String factor = cols[2].toLowerCase();
            String[] factors = factor.startsWith("choose:") ? factor.substring(7).split(",")
                    : factor.equals("none") ? new String[0] : new String[] {factor};
            Set<String> options = new LinkedHashSet<>();
            if (cols.length > 3) {
                for (String o : cols[3].toLowerCase().split(",")) {
                    options.add(o.trim());
                }
            }
            users.put(cols[0].toLowerCase(), new User(cols[0], cols[1], factors, Collections.unmodifiableSet(options)));
        }
        return users;
    }
}
