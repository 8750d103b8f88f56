/*
 * Miscellaneous-URLs request at version 38, reported as neither encoded nor secure, with the MISC
 * prefix. fetch() opens its own socket with a connect and read timeout, writes the framed request
 * once, and then reads frames until a matching response arrives.
 */
package obtator.jauthentication;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class NsMiscUrlsRequest extends ProtocolVersions
{

	public NsMiscUrlsRequest() {
		super(NsMessageType.NS_MISC_URLS_REQUEST, VERSION_38);
	}


	@Override
	public boolean isEncoded() {
		return false;
	}


	@Override
	public boolean isSecure() {
		return false;
	}

	@Override
	protected String getPrefix() {
		return "MISC";
	}

	/**
	 * Sends the request on a connection of its own and returns the fields of the
	 * NS_MISC_URLS_RESPONSE (529) answer, e.g. "loginHelp=https://...".
	 */
	public static List<String> fetch(String host, int port, int timeoutMillis) throws IOException {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), timeoutMillis);
			socket.setSoTimeout(timeoutMillis);
			OutputStream out = socket.getOutputStream();
			out.write(AuthenticationDispatcher.toFrame(new NsMiscUrlsRequest().encode()));
			out.flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				byte[] header = new byte[8];
				in.readFully(header);
				// Each frame has an 8-byte header; the int at offset 4 gives the payload length,
				// and the payload is then read in full as US-ASCII.
				byte[] payload = new byte[MessageCodec.decodeInt(header, 4)];
				in.readFully(payload);
				NsMessage msg = NsMessage.parse(null, new String(payload, StandardCharsets.US_ASCII));
				// Frames that fail to parse or have another type are skipped; the loop ends only
				// with a matching response or an exception, such as a read timeout or end of
				// stream.
				if (msg == null || msg.getMsgType() != NsMessageType.NS_MISC_URLS_RESPONSE) {
					continue;
				}
				List<String> items = new ArrayList<>();
				String item;
				// Empty fields are dropped from the returned list.
				while ((item = msg.getFormat().nextToken()) != null) {
					if (!item.isEmpty()) {
						items.add(item);
					}
				}
				return items;
			}
		}
	}


}
