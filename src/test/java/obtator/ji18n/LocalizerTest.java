package obtator.ji18n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import obtator.trader.common.tag.ConnectionStatus;

class LocalizerTest {

    /** The job: a tag on screen shows the text of its key; a key without text shows the key itself. */
    @Test
    void tagShowsItsTextOrItsKey() {
        assertEquals("Connecting to server...", new ConnectionStatus("Step0").toDisplayString());
        assertEquals("No_such_key_anywhere", new ConnectionStatus("No_such_key_anywhere").toDisplayString());
    }
}
