package obtator.trader.common.document;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class LauncherTextFieldTest {

    /** Typing into the user-name field reaches the field's updater (which shows the saved logins). */
    @Test
    void inputReachesTheUpdater() throws Exception {
        LauncherTextField field = LauncherTextField.createIntFieldWithText(100, 15, true, "Username");
        AtomicInteger calls = new AtomicInteger();
        field.setUpdater(calls::incrementAndGet);
        field.getDocument().insertString(0, "abc", null);
        assertEquals(1, calls.get());
        assertEquals("abc", field.getText());
    }

    @Test
    void lengthIsCapped() throws Exception {
        LauncherTextField field = LauncherTextField.createIntFieldWithText(3, 5, false, null);
        field.setText("abcdef");
        assertEquals(3, field.getText().length());
    }

    @Test
    void digitFilterDropsOtherCharacters() throws Exception {
        DigitFilter doc = new DigitFilter(10, false);
        doc.insertString(0, "1a2b3", null);
        assertEquals("123", doc.getText(0, doc.getLength()));
    }
}
