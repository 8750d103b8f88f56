/*
 * Checks NsMiscUrlsRequest.fetch end to end over a real loopback socket. A background task accepts
 * one connection, reads the request frame, replies with a fixed answer and returns the request
 * payload for the assertion. Port 0 lets the system choose a free port, which fetch is then given.
 */
package obtator.jauthentication;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

/**
 * The misc-URLs request (job 16) against a server socket on this machine.
 */
class MiscUrlsRequestTest {

    @Test
    void fetchReturnsTheFieldsOfTheAnswer() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            CompletableFuture<String> request = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = server.accept()) {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    byte[] header = new byte[8];
                    in.readFully(header);
                    // The header's int at offset 4 gives the payload length, so exactly one
                    // request is read before answering.
                    byte[] payload = new byte[MessageCodec.decodeInt(header, 4)];
                    in.readFully(payload);
                    // The answer is built by AuthenticationDispatcher.toFrame from one string that
                    // already holds the marker and header digits followed by the fields.
                    byte[] answer = AuthenticationDispatcher.toFrame("#%#%0000" + "38;529;loginHelp=http://127.0.0.1/help;sdsaHelp=x;");
                    OutputStream out = socket.getOutputStream();
                    out.write(answer);
                    out.flush();
                    return new String(payload, StandardCharsets.US_ASCII);
                } catch (Exception e) {
                    // Wrapped unchecked so supplyAsync can carry it; request.get() then fails the
                    // test with it.
                    throw new RuntimeException(e);
                }
            });
            List<String> items = NsMiscUrlsRequest.fetch("127.0.0.1", server.getLocalPort(), 5000);
            // The expected items show that fetch drops the two leading numbers of the answer and
            // the empty piece after its final ';'.
            assertEquals("MISC38;528;", request.get());
            assertEquals(Arrays.asList("loginHelp=http://127.0.0.1/help", "sdsaHelp=x"), items);
        }
    }
}
