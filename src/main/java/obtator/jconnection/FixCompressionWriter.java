/*
 * Frames outbound FIXCOMP messages: raw bytes are deflated through a chain of streams into an
 * in-memory buffer, then prefixed with a FIXCOMP header carrying the payload length, or packed
 * into tags 95/96 when the no-SSL flag is set. Before the bytes are returned, the in-progress flag
 * and the cipher decide whether the framed message is wrapped in an encrypted FIX.4.1 envelope,
 * signed, or left as is, and the shared cipher state holder is updated. Callers either write
 * pieces with writeData and finish with flushOutputBytes (reusable) or closeAndGetBytes (final),
 * or pass a whole payload to compressData. Each output clears the in-progress flag, and the static
 * getOutputBytes also frames uncompressed streams for package callers.
 */
package obtator.jconnection;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.DeflaterOutputStream;

import jutils.HexDump;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.iserver.ServerState;
import obtator.jauthentication.crypt.MessageCipher;
import obtator.jauthentication.crypt.CipherStateHolder;
import obtator.jauthentication.crypt.FixMessageSigner;
import obtator.jclient.context.IApplicationContext;
import obtator.jclient.login.LoginSession;
import obtator.jfix.FixMessage;
import obtator.jsetting.AppSettings;
import obtator.jutils.StringUtils;

public class FixCompressionWriter
implements DataFilter {
    private static final Logger logger = LogManager.getLogger(FixCompressionWriter.class);
    /**
     * Used when nothing is encrypted and always ahead of the 95/96 encapsulation; the body length
     * value is appended after the trailing '='.
     */
    private static final String plainHeaderPrefix = "8=FIXCOMP" + FixMessage.SOH + 9 + "=";
    /**
     * Carries 8098=1 and is chosen for ENCRYPTION_NO_SSL.
     */
    private static final String sslHeaderPrefix = "8=FIXCOMP" + FixMessage.SOH + 8098 + "=1" + FixMessage.SOH + 9 + "=";
    /**
     * Carries 8098=0 and is chosen for ENCRYPTION_USE_SSL.
     */
    private static final String noSslHeaderPrefix = "8=FIXCOMP" + FixMessage.SOH + 8098 + "=0" + FixMessage.SOH + 9 + "=";
    /**
     * Shared by all instances and advanced only when a plain dump is traced, so the number in a
     * plain dump and in the wire dump that follows refer to the same message.
     */
    private static final AtomicLong messageCounter = new AtomicLong(0L);
    private final boolean encrypted;
    private final MessageCipher encryptor;
    /**
     * Chain order is deflater into bufferedOutput into compressedBuffer; compressed bytes only
     * land here after the deflater is finished or closed and the buffered stream is flushed.
     */
    private ByteArrayOutputStream compressedBuffer;
    private BufferedOutputStream bufferedOutput;
    private DeflaterOutputStream deflater;
    /**
     * Holds a copy of the uncompressed input, but only while tracing is allowed.
     */
    private ByteArrayOutputStream plainBuffer;
    /**
     * Counts uncompressed bytes since the last flushOutputBytes or closeAndGetBytes; compressData
     * adds to it without resetting it.
     */
    private int plainLength;
    /**
     * Must be true when output is taken for the message to get an 8098 header or the own-cipher
     * envelope; takeOutputBytes clears it after every output.
     */
    private boolean inProgress;
    private boolean sslHeaderFlag;
    private boolean noSslFlag;
    private boolean signFlag;
    private final int sequence;
    private final Object signingContext;

    public int getPlainLength() {
        return this.plainLength;
    }

    @Override
    public synchronized boolean isInProgress() {
        return this.inProgress;
    }

    @Override
    public boolean isEncrypted() {
        return this.encrypted;
    }

    @Override
    public MessageCipher getEncryptor() {
        return this.encryptor;
    }

    @Override
    public String getHeaderPrefix() {
        return plainHeaderPrefix;
    }

    @Override
    public synchronized void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    @Override
    public int getSequence() {
        return this.sequence;
    }

    @Override
    public Object getSigningContext() {
        return this.signingContext;
    }

    /**
     * Passes encrypted=false, signFlag=false and no cipher, so output is never encrypted or signed
     * and the SSL header flag stays false.
     */
    public FixCompressionWriter(boolean noSslFlag) {
        this(false, noSslFlag, false, null, 0, null);
    }

    /**
     * Same as the one-flag form but lets the caller force 8098=1 into the 95/96 encapsulation.
     */
    public FixCompressionWriter(boolean sslHeaderFlag, boolean noSslFlag) {
        this(false, sslHeaderFlag, noSslFlag, false, null, 0, null);
    }

    public FixCompressionWriter(boolean encrypted, boolean noSslFlag, boolean signFlag, MessageCipher encryptor, int sequence, Object signingContext) {
        this(encrypted, false, noSslFlag, signFlag, encryptor, sequence, signingContext);
    }

    /**
     * The stream chain is built once here; later only flushOutputBytes replaces the deflater.
     */
    public FixCompressionWriter(boolean encrypted, boolean sslHeaderFlag, boolean noSslFlag, boolean signFlag, MessageCipher encryptor, int sequence, Object signingContext) {
        this.encrypted = encrypted;
        this.sslHeaderFlag = sslHeaderFlag;
        this.noSslFlag = noSslFlag;
        this.signFlag = signFlag;
        this.encryptor = encryptor;
        this.compressedBuffer = new ByteArrayOutputStream();
        this.bufferedOutput = new BufferedOutputStream(this.compressedBuffer);
        this.deflater = new DeflaterOutputStream(this.bufferedOutput);
        this.plainBuffer = new ByteArrayOutputStream();
        this.sequence = sequence;
        this.signingContext = signingContext;
    }

    /**
     * One-shot path: closing the deflater finishes the deflate stream and closes the whole chain,
     * so compressedBuffer holds the complete result, but the instance cannot take further writes
     * afterwards.
     */
    @Override
    public byte[] compressData(byte[] data) {
        try {
            this.deflater.write(data, 0, data.length);
            this.plainLength += data.length;
            this.deflater.close();
            if (FixCompressionWriter.shouldTrace()) {
                // The plain copy is made after closing, which only touches plainBuffer, so the
                // trace dump still sees it.
                this.plainBuffer.write(data, 0, data.length);
            }
        }
        catch (IOException ioException) {
            logger.error("Error in data compression", ioException);
        }
        return this.takeOutputBytes();
    }

    /**
     * For example 120 payload bytes with NO_ENCRYPTION give 8=FIXCOMP SOH 9=120 SOH; the length
     * counts only the payload, and the string is encoded with the platform default charset.
     */
    private static byte[] buildHeader(int length, EncryptionAction encryptionAction, String headerPrefix) {
        String lengthText = String.valueOf(length);
        String prefix = FixCompressionWriter.selectHeaderPrefix(encryptionAction, headerPrefix);
        // identity check: only the shared plain prefix goes unlogged
        if (prefix != plainHeaderPrefix) {
            logger.info("In Compression.composeHeader(): sending encryptionBasedHeader: {}", FixMessage.toPrintable(prefix));
        }
        String header = prefix + lengthText + FixMessage.SOH_STRING;
        return header.getBytes();
    }

    /**
     * Order matters: an idle filter is never encrypted, the encrypted flag wins over a present
     * cipher, and a cipher alone means the own cipher without SSL.
     */
    private static EncryptionAction selectEncryption(DataFilter dataFilter) {
        if (!dataFilter.isInProgress()) {
            return EncryptionAction.NO_ENCRYPTION;
        }
        if (dataFilter.isEncrypted()) {
            return EncryptionAction.ENCRYPTION_USE_SSL;
        }
        if (dataFilter.getEncryptor() != null) {
            return EncryptionAction.ENCRYPTION_NO_SSL;
        }
        return EncryptionAction.NO_ENCRYPTION;
    }

    /**
     * Maps the own-cipher action to 8098=1 and the SSL action to 8098=0, the same values
     * composeMessage writes inside the 95/96 form.
     */
    private static String selectHeaderPrefix(EncryptionAction encryptionAction, String headerPrefix) {
        switch (encryptionAction) {
            case NO_ENCRYPTION: {
                return headerPrefix;
            }
            case ENCRYPTION_NO_SSL: {
                return sslHeaderPrefix;
            }
            case ENCRYPTION_USE_SSL: {
                return noSslHeaderPrefix;
            }
        }
        return plainHeaderPrefix;
    }

    /**
     * Streaming path: bytes are deflated but may sit in the deflater or buffered stream until
     * flushOutputBytes or closeAndGetBytes completes the stream.
     */
    public void writeData(byte[] data) {
        try {
            this.deflater.write(data, 0, data.length);
            this.plainLength += data.length;
            if (FixCompressionWriter.shouldTrace()) {
                this.plainBuffer.write(data, 0, data.length);
            }
        }
        catch (IOException ioException) {
            logger.error("Error in data compression", ioException);
        }
    }

    /**
     * Final output: the deflater is closed before the bytes are taken, and the other streams are
     * closed afterwards, so the instance cannot be reused; returns null if closing the deflater or
     * taking the output fails.
     */
    public byte[] closeAndGetBytes() {
        byte[] output = null;
        try {
            this.deflater.close();
            output = this.takeOutputBytes();
            this.bufferedOutput.close();
            this.compressedBuffer.close();
            this.plainLength = 0;
        }
        catch (IOException ioException) {
            logger.error("Error in data compression", ioException);
        }
        return output;
    }

    /**
     * Dumps the plain copy under a new message number, frames the compressed buffer with
     * compressed=true and this instance's flags, then clears the in-progress flag so the next
     * message starts idle.
     */
    private byte[] takeOutputBytes() {
        if (FixCompressionWriter.shouldTrace()) {
            logger.trace("--> (plain) [#{}] Compression.getOutputBytes():\n{}", messageCounter.incrementAndGet(), HexDump.toHexDump(this.plainBuffer.toByteArray()));
        }
        byte[] output = FixCompressionWriter.getOutputBytes(this, this.compressedBuffer, true, this.sslHeaderFlag, this.noSslFlag, this.signFlag);
        this.setInProgress(false);
        return output;
    }

    /**
     * Uncompressed path: the stream is framed as is behind the filter's header prefix and never in
     * the 95/96 form.
     */
    static final byte[] getOutputBytes(DataFilter dataFilter, ByteArrayOutputStream stream, boolean signFlag) {
        return FixCompressionWriter.getOutputBytes(dataFilter, stream, false, false, false, signFlag);
    }

    static final byte[] getOutputBytes(DataFilter dataFilter, ByteArrayOutputStream stream, boolean compressed, boolean sslHeaderFlag, boolean noSslFlag, boolean signFlag) {
        // Compressed payloads had their plain form dumped in takeOutputBytes, so only the
        // uncompressed path dumps it here.
        if (!compressed && FixCompressionWriter.shouldTrace()) {
            logger.trace("--> (plain) [#{}] NonCompression.getOutputBytes():\n{}", messageCounter.incrementAndGet(), HexDump.toHexDump(stream.toByteArray()));
        }
        EncryptionAction encryptionAction = FixCompressionWriter.selectEncryption(dataFilter);
        byte[] message = FixCompressionWriter.composeMessage(stream, encryptionAction, dataFilter.getHeaderPrefix(), compressed, sslHeaderFlag, noSslFlag, signFlag);
        MessageCipher cipherContext = dataFilter.getEncryptor();
        // No cipher work happens when the bridge reports the cipher bypassed or the filter has no
        // cipher; when this block runs the outbound counter is bumped even if the message was
        // neither encrypted nor signed.
        if (!ServerState.getBridge().isCipherBypassed() && cipherContext != null) {
            int cipherId = cipherContext.getCipherId();
            byte[] cipherState = cipherContext.getCipherState();
            if (EncryptionAction.ENCRYPTION_NO_SSL.equals(encryptionAction)) {
                logger.trace("Encrypting FIX message #{} [encryptor={}]...", messageCounter.get(), cipherContext);
                message = FixCompressionWriter.wrapEncrypted(cipherContext, message);
                CipherStateHolder.INSTANCE.setLastOutboundEncryptedMsg(cipherId, cipherState, message);
            } else if (!dataFilter.isEncrypted() && signFlag) {
                try {
                    logger.trace("Signing FIX message #{} [encryptor={}]...", messageCounter.get(), cipherContext);
                    message = FixMessageSigner.sign(message, cipherContext, dataFilter.getSequence(), dataFilter.getSigningContext());
                    CipherStateHolder.INSTANCE.setLastOutboundSignedMsg(cipherId, cipherState, message);
                }
                catch (Exception exception) {
                    logger.error("Error signing FIX message.", exception);
                    throw new RuntimeException(exception);
                }
            }
            CipherStateHolder.INSTANCE.incrementOutboundMsgCounter(cipherId);
        }
        if (FixCompressionWriter.shouldTrace()) {
            logger.trace("--> (wire) [#{}] Compression.getOutputBytes():\n{}", messageCounter.get(), HexDump.toHexDump(message));
        }
        return message;
    }

    /**
     * For example 24 characters of ciphertext give a body 90=24 SOH 91=<text> SOH of 34
     * characters, so the header reads 8=FIX.4.1 SOH 9=34 SOH; the checksum covers header and body
     * together, and lengths are character counts.
     */
    public static byte[] wrapEncrypted(MessageCipher cipherContext, byte[] data) {
        try {
            String encryptedText = cipherContext.encrypt(data);
            StringBuffer body = new StringBuffer();
            FixMessage.appendField(body, 90, String.valueOf(encryptedText.length()));
            FixMessage.appendField(body, 91, encryptedText);
            int bodyLength = body.length();
            StringBuffer header = new StringBuffer();
            FixMessage.appendField(header, 8, "FIX.4.1");
            FixMessage.appendField(header, 9, String.valueOf(bodyLength));
            StringBuffer message = new StringBuffer();
            message.append(header.toString());
            message.append(body.toString());
            FixMessage.appendChecksum(message, message.toString());
            return message.toString().getBytes();
        }
        catch (Exception exception) {
            logger.error("Error in getEncryptedBytes", exception);
            throw new RuntimeException(exception);
        }
    }

    private static byte[] composeMessage(ByteArrayOutputStream stream, EncryptionAction encryptionAction, String headerPrefix, boolean compressed, boolean sslHeaderFlag, boolean noSslFlag, boolean signFlag) {
        byte[] data = stream.toByteArray();
        // Here tag 95 counts the compressed bytes, the outer 9= counts the encoded bytes of the
        // whole 95/96/8098 block, and the header is always the plain prefix, so any 8098 flag
        // travels inside the body.
        if (compressed && noSslFlag) {
            // the payload travels in tags 95/96 behind the plain prefix
            StringBuilder encapsulated = new StringBuilder();
            encapsulated.append(95).append('=').append(data.length).append(FixMessage.SOH_STRING);
            encapsulated.append(96).append('=').append(FixMessage.bytesToString(data)).append(FixMessage.SOH_STRING);
            // sslHeaderFlag forces 8098=1 whatever the action; otherwise 8098 is written only for
            // an encrypting action, 1 for the own cipher and 0 under SSL, and NO_ENCRYPTION leaves
            // it out.
            if (sslHeaderFlag) {
                encapsulated.append(8098).append("=1").append(FixMessage.SOH_STRING);
            } else if (EncryptionAction.ENCRYPTION_NO_SSL.equals(encryptionAction) || EncryptionAction.ENCRYPTION_USE_SSL.equals(encryptionAction)) {
                encapsulated.append(8098).append('=').append(EncryptionAction.ENCRYPTION_NO_SSL.equals(encryptionAction) ? 1 : 0).append(FixMessage.SOH_STRING);
            }
            StringBuilder framed = new StringBuilder(plainHeaderPrefix);
            framed.append(FixMessage.toBytes(encapsulated.toString()).length).append(FixMessage.SOH_STRING).append(encapsulated);
            return FixMessage.toBytes(framed.toString());
        }
        // An empty prefix yields the raw bytes with no header at all.
        byte[] header = StringUtils.isEmpty(headerPrefix) ? new byte[0] : FixCompressionWriter.buildHeader(data.length, encryptionAction, headerPrefix);
        byte[] message = new byte[header.length + data.length];
        System.arraycopy(header, 0, message, 0, header.length);
        System.arraycopy(data, 0, message, header.length, data.length);
        return message;
    }

    /**
     * Reusable path: finish completes the deflate stream without closing bufferedOutput, flush
     * pushes it into compressedBuffer, and after the bytes are taken both buffers are reset for
     * the next message; returns null if finishing or flushing fails.
     */
    public byte[] flushOutputBytes() {
        byte[] output = null;
        try {
            this.deflater.finish();
            this.bufferedOutput.flush();
            output = this.takeOutputBytes();
            this.compressedBuffer.reset();
            // A finished deflater rejects further writes, so a fresh one is attached to the same
            // buffered stream.
            this.deflater = new DeflaterOutputStream(this.bufferedOutput);
            this.plainBuffer.reset();
            this.plainLength = 0;
        }
        catch (IOException ioException) {
            logger.error("Error in data compression", ioException);
        }
        return output;
    }

    // message dumps are traced only for QA and enterprise users
    private static boolean shouldTrace() {
        // Evaluated on every call, so a scope change applies at once; with no login session
        // nothing is dumped.
        boolean traceAllowed = false;
        if (logger.isTraceEnabled()) {
            LoginSession loginSession = AppSettings.getLoginSession();
            if (loginSession != null) {
                IApplicationContext.UserScope userScope = loginSession.getUserScope();
                traceAllowed = IApplicationContext.UserScope.QA.equals(userScope) || IApplicationContext.UserScope.ENTERPRISE.equals(userScope);
            }
        }
        return traceAllowed;
    }

    /**
     * How a FIXCOMP message is wrapped: not encrypted, encrypted by the own cipher (no SSL), or
     * running under SSL.
     */
    public enum EncryptionAction {
        NO_ENCRYPTION,
        /**
         * Chosen when the filter is in progress, not flagged encrypted and has a cipher; only this
         * action wraps the message in the encrypted envelope.
         */
        ENCRYPTION_NO_SSL,
        ENCRYPTION_USE_SSL
    }
}
