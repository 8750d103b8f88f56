package obtator.jsetting;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
}
