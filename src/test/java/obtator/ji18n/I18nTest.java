package obtator.ji18n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class I18nTest {

    /** The code saved in [Logon] Locale is read back as the same locale. */
    @Test
    void savedCodeIsReadBackAsTheSameLocale() {
        for (Locale locale : new Locale[] {Locale.US, Locale.GERMANY, Locale.SIMPLIFIED_CHINESE, new Locale("pt", "BR")}) {
            assertEquals(locale, I18n.parseLocale(I18n.toCode(locale)));
        }
    }
}
