/*
 * Keeps crypto debugging state as an enum singleton. For each cipher id it keeps the latest
 * message of each of four kinds, with its IV and timestamp. It also keeps a running message count
 * and the count reached at logon. logStateAndReset dumps these as hex when Flags.enabled() and the
 * dump switch are both on, then empties the latest-message map. The counters and logon indexes are
 * never cleared.
 */
package obtator.jauthentication.crypt;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jutils.HexDump;
import obtator.jauthentication.Flags;

public enum CipherStateHolder {
	INSTANCE;

	private static final Logger s_logger = LogManager.getLogger(CipherStateHolder.class);
	/**
	 * A plain HashMap, touched only inside the synchronized setLastMsg and logStateAndReset. Each
	 * inner LinkedHashMap prints types in the order first seen; a replaced entry keeps its place.
	 */
	private final Map<Integer, Map<MsgType, EncryptedMessage>> m_lastMsgsPerCipher = new HashMap();
	/**
	 * Concurrent maps, so counting needs no lock. merge with Integer::sum stores 1 for a new id
	 * and adds 1 after that.
	 */
	private final Map<Integer, Integer> m_cipherIdToMsgCount = new ConcurrentHashMap();
	private final Map<Integer, Integer> m_cipherIdToLogonMsgIndex = new ConcurrentHashMap();
	private volatile boolean m_dumpEnabled = false;

	enum MsgType {
		INBOUND_ENCRYPTED, INBOUND_SIGNED, OUTBOUND_ENCRYPTED, OUTBOUND_SIGNED
	}

	public void setDumpEnabled(boolean v) {
		this.m_dumpEnabled = v;
	}

	/**
	 * Inbound and outbound share one counter, so the count is the total for both directions.
	 */
	public void incrementInboundMsgCounter(int cipherId) {
		this.m_cipherIdToMsgCount.merge(cipherId, 1, Integer::sum);
	}

	public void incrementOutboundMsgCounter(int cipherId) {
		this.m_cipherIdToMsgCount.merge(cipherId, 1, Integer::sum);
	}

	public void markLogonMsgIndex(int cipherId) {
		// Stores -1 when nothing has been counted yet. Example: logon after 5 messages, then 2
		// more, prints msgCount=7/5.
		this.m_cipherIdToLogonMsgIndex.put(cipherId,
				this.m_cipherIdToMsgCount.getOrDefault(cipherId, -1));
	}

	public void setLastInboundEncryptedMsg(int cipherId, byte[] iv, byte[] msg) {
		this.setLastInboundEncryptedMsg(cipherId, iv, msg, 0, msg.length);
	}

	public void setLastInboundEncryptedMsg(int cipherId, byte[] iv, byte[] msg, int offset, int length) {
		this.setLastMsg(MsgType.INBOUND_ENCRYPTED, cipherId, iv, msg, offset, length);
	}

	public void setLastInboundSignedMsg(int cipherId, byte[] iv, byte[] msg) {
		this.setLastInboundSignedMsg(cipherId, iv, msg, 0, msg.length);
	}

	public void setLastInboundSignedMsg(int cipherId, byte[] iv, byte[] msg, int offset, int length) {
		this.setLastMsg(MsgType.INBOUND_SIGNED, cipherId, iv, msg, offset, length);
	}

	public void setLastOutboundEncryptedMsg(int cipherId, byte[] iv, byte[] msg) {
		this.setLastOutboundEncryptedMsg(cipherId, iv, msg, 0, msg.length);
	}

	public void setLastOutboundEncryptedMsg(int cipherId, byte[] iv, byte[] msg, int offset, int length) {
		this.setLastMsg(MsgType.OUTBOUND_ENCRYPTED, cipherId, iv, msg, offset, length);
	}

	public void setLastOutboundSignedMsg(int cipherId, byte[] iv, byte[] msg) {
		this.setLastOutboundSignedMsg(cipherId, iv, msg, 0, msg.length);
	}

	public void setLastOutboundSignedMsg(int cipherId, byte[] iv, byte[] msg, int offset, int length) {
		this.setLastMsg(MsgType.OUTBOUND_SIGNED, cipherId, iv, msg, offset, length);
	}

	public synchronized void logStateAndReset() {
		// Clearing below happens even when nothing is logged.
		if (Flags.enabled() && this.m_dumpEnabled) {
			s_logger.info("==========================================");
			s_logger.info("Last signed/encrypted messages per cipher:");
			s_logger.info("==========================================");
			this.m_lastMsgsPerCipher.forEach((cipherId, msgs) -> {
				s_logger.info("cipherId={},msgCount={}/{}", cipherId, this.m_cipherIdToMsgCount.get(cipherId),
						this.m_cipherIdToLogonMsgIndex.getOrDefault(cipherId, -1));
				msgs.forEach((msgType, encryptedMessage) -> {
					s_logger.info("msgType={},timestamp={},iv=\n{}\nmsg=\n{}",
							msgType, encryptedMessage.getTimestamp(),
							HexDump.toHexDump(encryptedMessage.getKey()),
							HexDump.toHexDump(encryptedMessage.getData()));
				});
			});
		}

		this.m_lastMsgsPerCipher.clear();
	}

	private synchronized void setLastMsg(MsgType msgType, int cipherId, byte[] iv, byte[] msg, int offset, int length) {
		// Each call replaces the previous message of the same type for that cipher.
		this.m_lastMsgsPerCipher.compute(cipherId, (id, msgs) -> {
			if (msgs == null) {
				msgs = new LinkedHashMap();
			}

			Map msgsx = msgs;
			msgsx.put(msgType, new EncryptedMessage(msg, offset, length, iv));
			return msgsx;
		});
	}
}
