/*
 * Checks that LoginConfig lowercases the login, gives the password back unchanged, and keeps the
 * plain password text out of its private password field; also that a set alias is returned.
 */
package obtator.jclient.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class LoginConfigTest {

    @Test
    void credentialsAreHeldEncryptedAndGivenBackAsTyped() throws Exception {
        // The non-ASCII character checks that the password survives being held and given back.
        LoginConfig config = new LoginConfig("Alice", "s3cret-Ä");

        assertEquals("alice", config.getUserLogin());
        assertEquals("s3cret-Ä", config.getPassword());
        // The private field is read by reflection, since only its stored form shows whether the
        // plain text is kept.
        Field password = LoginConfig.class.getDeclaredField("password");
        password.setAccessible(true);
        assertFalse(String.valueOf(password.get(config)).contains("s3cret"));
    }

    @Test
    void aliasIsGivenBackInPlaceOfTheLogin() {
        LoginConfig config = new LoginConfig("alice", "pw");
        config.setAlias("al");

        assertEquals("al", config.getAliasOrNull());
    }
}
