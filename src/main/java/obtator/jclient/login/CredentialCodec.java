package obtator.jclient.login;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes a per-user value for the [Credentials] section of the settings file.
 */
public final class CredentialCodec {
    private CredentialCodec() {
    }

    public static String encode(final String value) {
        return value == null ? null : Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }
}
