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
}
