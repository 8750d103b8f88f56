package obtator.jutils.ibgzenc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class EncryptingOutputStreamTest {

    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    private static byte[] write(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (EncryptingOutputStream enc = new EncryptingOutputStream(out, KEY, "account-1")) {
            enc.write(data, 0, data.length / 2);
            enc.flush();
            enc.write(data, data.length / 2, data.length - data.length / 2);
        }
        return out.toByteArray();
    }

    @Test
    void logWrittenEncryptedReadsBack() throws IOException {
        StringBuilder log = new StringBuilder();
        for (int i = 0; i < 4000; i++) {
            log.append("2024-01-01 12:00:00.000 [1] INFO line ").append(i).append('\n');
        }
        byte[] plain = log.toString().getBytes(StandardCharsets.UTF_8);
        byte[] file = write(plain);

        assertEquals("account-1", HeaderReader.create().read(new ByteArrayInputStream(file)).getHeader().getKeyId());
        try (ChunkedMacInputStream in = new ChunkedMacInputStream(new ByteArrayInputStream(file), KEY)) {
            assertArrayEquals(plain, in.readAllBytes());
            assertEquals(file.length, in.getTotalBytes());
        }
    }

    @Test
    void alteredChunkFailsTheMac() throws IOException {
        byte[] file = write("secret log".getBytes(StandardCharsets.UTF_8));
        int firstChunkByte = CipherFactory.HEADER_SIZE + Integer.BYTES + "account-1".length() + Integer.BYTES;
        file[firstChunkByte] ^= 1;
        try (ChunkedMacInputStream in = new ChunkedMacInputStream(new ByteArrayInputStream(file), KEY)) {
            IOException e = assertThrows(IOException.class, in::readAllBytes);
            assertEquals(ChunkedMacInputStream.macErrorMessage, e.getMessage());
        }
    }

    @Test
    void streamWithoutMagicIsRejected() {
        byte[] junk = new byte[64];
        assertThrows(IOException.class, () -> HeaderReader.create().read(new ByteArrayInputStream(junk)));
    }
}
