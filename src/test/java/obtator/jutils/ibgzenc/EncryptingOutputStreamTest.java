package obtator.jutils.ibgzenc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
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

    /** A socket hands out a few bytes per read and reports nothing available in advance. */
    @Test
    void logReadsBackFromStreamWithShortReads() throws IOException {
        byte[] plain = "2024-01-01 12:00:00.000 [1] INFO line\n".repeat(2000).getBytes(StandardCharsets.UTF_8);
        byte[] file = write(plain);
        InputStream socket = new FilterInputStream(new ByteArrayInputStream(file)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 3));
            }

            @Override
            public int available() {
                return 0;
            }
        };
        try (ChunkedMacInputStream in = new ChunkedMacInputStream(socket, KEY)) {
            assertArrayEquals(plain, in.readAllBytes());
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
