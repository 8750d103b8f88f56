package obtator.jsetting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IniFileTest {

    @TempDir
    Path dir;

    /** The job: a setting saved through its Save* task is in jts.ini and is read back. */
    @Test
    void localeIsSavedToTheFileAndReadBack() throws Exception {
        Path ini = dir.resolve("jts.ini");
        Files.write(ini, "[Logon]\r\ntradingMode=p\r\n\r\n".getBytes(Charset.defaultCharset()));

        IniFile.writeLocale(ini.toString(), "de");

        IniFile read = new IniFile();
        assertTrue(read.load(ini.toString()));
        assertEquals("de", read.getValue("logon", "LOCALE"));
        assertEquals("p", IniFile.getTradingMode(read));
    }

    /** Keys and sections ignore case, comments are skipped, a value may hold '='. */
    @Test
    void parsesWindowsStyleIni() throws Exception {
        Path ini = dir.resolve("a.ini");
        Files.write(ini, "; comment\r\n[Communication]\r\nPeer = host:4000\r\nUrl=a=b\r\n".getBytes(Charset.defaultCharset()));

        IniFile read = new IniFile();
        assertTrue(read.load(ini.toString()));
        assertEquals("host:4000", read.getValue("COMMUNICATION", "peer"));
        assertEquals("a=b", read.getValue("Communication", "Url"));
        assertTrue(read.hasSection("communication"));
    }

    @Test
    void missingFileDoesNotLoad() {
        IniFile read = new IniFile();
        assertFalse(read.load(dir.resolve("none.ini").toString()));
        assertNull(read.getValue("Logon", "Locale"));
    }

    /** A null value removes the key, so the next write drops the line. */
    @Test
    void nullValueRemovesKey() throws Exception {
        Path ini = dir.resolve("b.ini");
        IniFile doc = new IniFile();
        doc.load(ini.toString());
        doc.setValue("Logon", "UseSSL", "true");
        doc.setValue("Logon", "UseSSL", null);
        IniFile.save(doc, ini.toString());

        IniFile read = new IniFile();
        assertTrue(read.load(ini.toString()));
        assertNull(read.getValue("Logon", "UseSSL"));
    }

    /** A stored value that is not a number reads as the default. */
    @Test
    void getIntFallsBackOnBadNumber() throws Exception {
        Path ini = dir.resolve("c.ini");
        Files.write(ini, "[Logon]\r\nFontSize=x\r\nscreenHeight=1800\r\n".getBytes(Charset.defaultCharset()));
        IniFile read = new IniFile();
        read.load(ini.toString());
        assertEquals(0, read.getInt("Logon", "FontSize", 0));
        assertEquals(1800, read.getInt("Logon", "screenHeight", 0));
    }
}
