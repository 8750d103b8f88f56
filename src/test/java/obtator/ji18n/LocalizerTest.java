package obtator.ji18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LocalizerTest {

    /** The job: a key of ji18n.Language is shown with its text. */
    @Test
    void translatesKnownKey() {
        assertEquals("Cancel", Localizer.translate("Cancel"));
        assertTrue(Localizer.hasTranslation("Step0"));
    }

    @Test
    void absentKeyIsReturnedAsItself() {
        assertEquals("No_such_key_anywhere", Localizer.getString("No_such_key_anywhere"));
        assertFalse(Localizer.hasTranslation("No_such_key_anywhere"));
    }

    @Test
    void argumentsFillPlaceholders() {
        assertEquals("Your password expires in 3 days.", Localizer.getFormattedString("Password_to_expire", "3"));
    }

    @Test
    void brandTokensAreReplaced() {
        assertEquals(BrandNames.PRODUCT_NAME, Localizer.translate("Trader_workstation"));
    }
}
