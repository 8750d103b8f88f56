package obtator.jsetting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.IniSection;

/**
 * An ini document: "[Section]" headers followed by "key=value" lines. Section and key names are
 * matched ignoring case; the platform charset is used both ways, as IniSection writes with it.
 */
public class BaseIniFile {

    private static final Logger LOG = LogManager.getLogger(IniFile.class);

    /**
     * Field positions of one 'hostPort,true,date,ssl' record of Logon/SupportsSSL.
     */
    public enum SupportsSslToken {
        SSL_RECORD_HOST_PORT(0),
        SSL_RECORD_AVAILABILITY(1),
        SSL_RECORD_LAST_CHECKED(2),
        SSL_RECORD_LAST_USED(3);

        public final int index;

        SupportsSslToken(final int index) {
            this.index = index;
        }
    }

    /** Sections by lowercased name, in file order. */
    private final Map<String, IniSection> sections = new LinkedHashMap<>();

    /**
     * Replaces the content with the file's. Lines starting with ';' or '#' are comments; a line
     * without '=' outside a header is skipped. Returns false, leaving the document empty, when
     * the path is null, the file does not exist or cannot be read.
     */
    public synchronized boolean load(final String path) {
        sections.clear();
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)))) {
            IniSection current = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    current = section(line.substring(1, line.length() - 1).trim());
                    continue;
                }
                final int eq = line.indexOf('=');
                if (current != null && eq > 0) {
                    current.setEntry(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
            return true;
        } catch (IOException e) {
            LOG.warn("Cannot read settings file {}: {}", path, e.toString());
            sections.clear();
            return false;
        }
    }

    /**
     * Writes the whole document to the path, creating missing parent directories.
     */
    synchronized boolean write(final String path) {
        if (path == null) {
            return false;
        }
        final File file = new File(path);
        final File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            for (final IniSection section : sections.values()) {
                section.writeTo(out);
            }
            return true;
        } catch (IOException e) {
            LOG.error("Cannot write settings file {}: {}", path, e.toString());
            return false;
        }
    }

    /**
     * The named section, created (empty) when absent.
     */
    public synchronized IniSection section(final String name) {
        return sections.computeIfAbsent(name.toLowerCase(), k -> new IniSection(name));
    }

    /**
     * The section names, lowercased (lookups ignore case).
     */
    public synchronized java.util.List<String> getSectionNames() {
        return new java.util.ArrayList<>(sections.keySet());
    }

    public synchronized boolean hasSection(final String name) {
        return name != null && sections.containsKey(name.toLowerCase());
    }

    /**
     * Drops a whole section.
     */
    public synchronized void remove(final String name) {
        sections.remove(name.toLowerCase());
    }

    public synchronized String getValue(final String section, final String key) {
        final IniSection s = sections.get(section.toLowerCase());
        return s == null ? null : s.getValue(key);
    }

    /**
     * A null value removes the key.
     */
    public synchronized void setValue(final String section, final String key, final String value) {
        if (value == null && !hasSection(section)) {
            return;
        }
        section(section).setEntry(key, value);
    }

    public void setBoolean(final String section, final String key, final boolean value) {
        setValue(section, key, Boolean.toString(value));
    }

    public void setInt(final String section, final String key, final int value) {
        setValue(section, key, Integer.toString(value));
    }

    /**
     * The value as a number; dflt when it is absent or not a number.
     */
    public int getInt(final String section, final String key, final int dflt) {
        final String value = getValue(section, key);
        if (value == null) {
            return dflt;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /**
     * "true" (any case) is true, any other stored value false; dflt when absent.
     */
    public boolean getBoolean(final String section, final String key, final boolean dflt) {
        final String value = getValue(section, key);
        return value == null ? dflt : Boolean.parseBoolean(value.trim());
    }
}
