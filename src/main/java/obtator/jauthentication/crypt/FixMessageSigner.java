/*
 * Signs outbound FIX messages and checks inbound ones using a per-connection MessageCipher, with
 * the mode chosen by the CipherInitResult flags. On the sending side, sign digests the message
 * from tag 9 onward and appends an 8349 field that holds a hex signature folded from that digest.
 * It then rewrites the body length, can add a tag 10 checksum, XOR-scrambles characters with key
 * bytes, and finally rolls the cipher key by XORing in the digest. On the receiving side, verify
 * undoes the scramble, recomputes the digest and compares signatures. It then rolls its key the
 * same way, so both keys only stay in step when each message is verified in the order it was
 * signed. Static per-connection maps record in-flight calls and the last inbound signature.
 */
package obtator.jauthentication.crypt;

import java.security.GeneralSecurityException;
import java.security.SignatureException;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jfix.FixUtils;
import jutils.HexDump;
import obtator.jutils.StringUtils;
import jutils.DigestHex;

/**
 * All members are static, and state is kept per connection id in concurrent maps, so different
 * connections can sign and verify at the same time.
 */
public class FixMessageSigner
{
    private static final Logger LOG = LogManager.getLogger(FixMessageSigner.class);
    /**
     * Trailer length is 5 characters for the 8349= label, 8 hex digits and one separator, which
     * gives 14. The code below uses the literal 14 with this meaning.
     */
    public static final int TRAILER_LENGTH;
    private static final int SIGNATURE_DIGITS;
    /**
     * Holds the last inbound signature per connection, so that verify can log a repeated one.
     */
    private static final Map<Integer, String> lastSignatures;
    /**
     * Holds the start time of an unfinished sign per connection. When put returns a previous
     * value, another sign on the same connection has not yet reached its finally block.
     */
    private static final Map<Integer, Long> outboundSignTimes;
    private static final Map<Integer, Long> inboundSignTimes;

    static {
        TRAILER_LENGTH = 14;
        SIGNATURE_DIGITS = 8;
        lastSignatures = new ConcurrentHashMap<Integer, String>();
        outboundSignTimes = new ConcurrentHashMap<Integer, Long>();
        inboundSignTimes = new ConcurrentHashMap<Integer, Long>();
    }
    
    /**
     * Prevents instantiation, since the class has only static methods.
     */
    private FixMessageSigner() {
    }
    
    public static byte[] sign(final byte[] b, final MessageCipher ctx, final int connectionId, final Object outboundSignerLock) throws GeneralSecurityException {
        final boolean bypassed = CipherInitResult.isBypassed();
        Objects.requireNonNull(b, "b is null");
        Objects.requireNonNull(ctx, "ctx is null");
        // When bypassed, this value is never replaced, so an initialized context alone makes the
        // method return the input unchanged.
        boolean valid = ctx.isInitialized();
        if (!bypassed) {
            if (!valid) {
                throw wrapException(new GeneralSecurityException("Cipher context is not valid"));
            }
            valid = ctx.isEstablished();
            if (!valid) {
                throw wrapException(new GeneralSecurityException("Cipher context is not valid"));
            }
            // When not bypassed, a message that already ends in a well-formed 8349 trailer is
            // returned as is instead of being signed a second time.
            valid = isSigned(b, 0, b.length);
        }
        if (valid) {
            LOG.warn("Message signed re-sign:\n{}", HexDump.toHexDump(b));
            return b;
        }
        final byte[] signedBytes;
        try {
            final Long t = FixMessageSigner.outboundSignTimes.put(connectionId, System.currentTimeMillis());
            Object lock = t;
            if (!bypassed) {
                if (t != null) {
                    LOG.warn("Message outbound sign re-entry for {} at {}", connectionId, t);
                }
                lock = outboundSignerLock;
            }
            // The lock check only leads to a warning. Signing still goes ahead when the caller
            // does not hold the lock.
            final boolean locked = Thread.holdsLock(lock);
            int bodyEndIdx;
            if (bypassed) {
                bodyEndIdx = locked ? 1 : 0;
            } else {
                if (!locked) {
                    LOG.warn("Message outbound sign unlocked {}", connectionId);
                }
                final int signIdx = FixUtils.findBodyEnd(b, 0, b.length);
                // When findBodyEnd reports -1, the whole array is treated as the part to sign.
                bodyEndIdx = (signIdx != -1) ? signIdx : b.length;
            }
            final String signedMsg = FixUtils.rangeToString(b, 0, bodyEndIdx);
            final int signHdrIdx = FixUtils.indexOfTag(signedMsg, 9);
            // The signed part begins at the index indexOfTag reports for tag 9. If there is no tag
            // 9, it starts empty.
            final StringBuilder signBody = (signHdrIdx != -1) ? new StringBuilder(signedMsg.substring(signHdrIdx)) : new StringBuilder();
            if (!signedMsg.endsWith(FixUtils.SEPARATOR)) {
                signBody.append(FixUtils.SEPARATOR);
            }
            // The digest covers the signed part before the 8349 field is added. Verify digests
            // exactly the same span, ending 14 characters before the end of its body.
            final byte[] keyDigest = ctx.digest(FixUtils.stringToBytes(signBody.toString()));
            signBody.append(8349);
            signBody.append("=");
            signBody.append(computeSignature(keyDigest));
            signBody.append(FixUtils.SEPARATOR);
            final StringBuilder signedMsgBld = new StringBuilder();
            // The message needs at least one separator, because the text up to the first one, the
            // 8 field, is copied as the new first field.
            signedMsgBld.append(signedMsg.substring(0, signedMsg.indexOf(FixUtils.SEPARATOR)));
            signedMsgBld.append(FixUtils.SEPARATOR);
            signedMsgBld.append(9);
            signedMsgBld.append("=");
            // The new body length counts all of signBody, including the 14-character trailer. For
            // example, 50 characters of body plus the trailer gives 9=64.
            signedMsgBld.append(signBody.length());
            signedMsgBld.append(FixUtils.SEPARATOR);
            signedMsgBld.append((CharSequence)signBody);
            final boolean fix41 = signedMsg.startsWith("8=FIX.4.1");
            // FIX.4.1 messages get a recomputed checksum field (tag 10)
            if (bypassed || fix41) {
                // The checksum is the sum of all characters modulo 256, written as three digits.
                // For example, a sum of 1234 gives 210. In bypassed mode the loop stops after one
                // character and no tag 10 is written, only a separator.
                int s = (bypassed && fix41) ? 1 : 0;
                boolean complete = true;
                for (int c = 0; c < signedMsgBld.length(); ++c) {
                    s += signedMsgBld.charAt(c);
                    if (bypassed) {
                        complete = false;
                        break;
                    }
                }
                if (complete) {
                    signedMsgBld.append(String.valueOf(10));
                    signedMsgBld.append("=");
                    signedMsgBld.append(String.format("%03d", s % 256));
                }
                signedMsgBld.append(FixUtils.SEPARATOR);
            }
            final byte[] scrambleKey = ctx.getKey();
            final boolean compId = signedMsg.startsWith("8=FIXCOMP");
            // Scrambling normally starts at tag 35, or at tag 9 for FIXCOMP messages. The verify
            // side picks its tag by the same rule.
            final int scrambleTag = bypassed ? (compId ? 1 : 0) : (compId ? 9 : 35);
            final int scrambleFrom = FixUtils.indexOfTag(signedMsgBld.toString(), scrambleTag);
            int i;
            if (bypassed) {
                i = scrambleFrom;
            } else {
                if (scrambleFrom != -1) {
                    // The range leaves out the trailer and two more characters, and for FIX.4.1
                    // also the 7-character 10=nnn field. A 100-character message therefore
                    // scrambles up to index 84, or 77 for FIX.4.1.
                    final int scrambleTo = signedMsgBld.length() - 14 - 2 - (fix41 ? 7 : 0);
                    scramble(signedMsgBld, scrambleFrom, scrambleTo, scrambleKey);
                }
                i = 0;
            }
            if (bypassed && i < scrambleKey.length) {
                scrambleKey[i] ^= keyDigest[i];
            } else {
                // Each key byte is XORed with the digest byte at the same index, so the digest
                // must be at least as long as the key. Verify does the same after a match.
                while (i < scrambleKey.length) {
                    scrambleKey[i] ^= keyDigest[i];
                    ++i;
                }
                ctx.setKey(scrambleKey);
            }
            signedBytes = FixUtils.stringToBytes(signedMsgBld.toString());
        }
        finally {
            // Always clears the in-flight marker, even when signing throws, so a failed sign does
            // not cause false re-entry warnings later.
            FixMessageSigner.outboundSignTimes.remove(connectionId);
        }
        if (StringUtils.getInstance() != null) {
            return signedBytes;
        }
        // The enforced flag that verify, isSigned and scramble read is only updated when
        // StringUtils.getInstance() returns null.
        CipherInitResult.setEnforced(!bypassed);
        return signedBytes;
    }
    
    public static String signString(final String s, final MessageCipher ctx, final int connectionId, final Object outboundSignerLock) throws GeneralSecurityException {
        // Converts through FixUtils in both directions, so the string sent back is the signed and
        // scrambled form.
        return FixUtils.bytesToString(sign(FixUtils.stringToBytes(s), ctx, connectionId, outboundSignerLock));
    }
    
    /**
     * Reads and unscrambles b from off through the body end, and returns only that part. Any bytes
     * after the body end are dropped.
     */
    public static byte[] verify(final byte[] b, final int off, final int len, final MessageCipher ctx, final int connectionId, final Object inboundSignerLock) throws GeneralSecurityException {
        Objects.requireNonNull(b, "b is null");
        Objects.requireNonNull(ctx, "ctx is null");
        final boolean enforced = CipherInitResult.isEnforced();
        boolean valid = ctx.isInitialized();
        if (enforced) {
            if (!valid) {
                throw wrapException(new GeneralSecurityException("Cipher context is not valid"));
            }
            valid = ctx.isEstablished();
            if (!valid) {
                throw wrapException(new GeneralSecurityException("Cipher context is not valid"));
            }
            valid = isSigned(b, off, len);
            if (!valid) {
                throw wrapException(new SignatureException("Message signature is missing"));
            }
        }
        // In non-enforced mode, an uninitialized context returns the input unchanged rather than
        // throwing.
        if (!valid) {
            LOG.warn("Message unsigned un-sign:\n{}", HexDump.toHexDump(b));
            return b;
        }

        try {
            final Long t = FixMessageSigner.inboundSignTimes.put(connectionId, System.currentTimeMillis());
            Object lock = t;
            if (enforced) {
                if (t != null) {
                    LOG.warn("Message inbound sign re-entry for {} at {}", connectionId, t);
                }
                lock = inboundSignerLock;
            }
            int signIdx;
            if (enforced) {
                if (lock != null && !Thread.holdsLock(lock)) {
                    LOG.warn("Message inbound sign unlocked {}", connectionId);
                }
                signIdx = FixUtils.findBodyEnd(b, off, len);
            } else {
                signIdx = Thread.holdsLock(lock) ? 1 : 0;
            }
            int bodyEndIdx;
            if (enforced) {
                // findBodyEnd returns an absolute index, so off is subtracted to get a length. A
                // result of -1 means the whole len.
                bodyEndIdx = (signIdx == -1) ? len : signIdx - off;
            } else {
                bodyEndIdx = signIdx + 1;
            }
            final String signedMsg = FixUtils.rangeToString(b, off, bodyEndIdx);
            final StringBuilder signedMsgBld = new StringBuilder(signedMsg);
            // Marks the end of the trailer, which is the base for locating both the signature and
            // the end of the digested span.
            final int signBodyIdx = signedMsgBld.length();
            final byte[] scrambleKey = ctx.getKey();
            final boolean compId = signedMsg.startsWith("8=FIXCOMP");
            final int scrambleFrom = FixUtils.indexOfTag(signedMsg, enforced ? (compId ? 9 : 35) : (compId ? 1 : 0));
            int signBodyEndIdx;
            if (enforced) {
                if (scrambleFrom != -1) {
                    final int scrambleTo = signedMsgBld.length() - 14 - 2;
                    // Scrambling is an XOR at positions taken from the key, so running it again
                    // with the same key and the same range restores the characters that sign
                    // changed.
                    scramble(signedMsgBld, scrambleFrom, scrambleTo, scrambleKey);
                }
                signBodyEndIdx = FixUtils.indexOfTag(signedMsg, 9);
            } else {
                signBodyEndIdx = scrambleFrom;
            }
            final byte[] keyDigest = ctx.digest(FixUtils.stringToBytes(signedMsgBld.substring(signBodyEndIdx, signBodyIdx - 14)));
            // The received signature is the 8 characters just before the final separator. For
            // example, with signBodyIdx 100 it is characters 91 through 98.
            final String signIn = signedMsgBld.substring(signBodyIdx - 8 - 1, signBodyIdx - 1);
            final String lastSig = FixMessageSigner.lastSignatures.get(connectionId);
            if (enforced) {
                // A repeated signature is only logged, not rejected. Only a new one replaces the
                // stored value.
                if (signIn.equals(lastSig)) {
                    LOG.warn("Duplicate signature detected ({}):\n{}", signIn, HexDump.toHexDumpRange(b, off, len));
                } else {
                    FixMessageSigner.lastSignatures.put(connectionId, signIn);
                }
            }
            final String signOut = computeSignature(keyDigest);
            // The comparison ignores case, so hex digits match in either case.
            final boolean matches = signIn.equalsIgnoreCase(signOut);
            int i;
            if (enforced) {
                if (!matches) {
                    LOG.info("Undistorted msg:\n{}", HexDump.toHexDump(FixUtils.stringToBytes(signedMsgBld.toString())));
                    // On a mismatch the exception is thrown before the key is rolled, so the
                    // context key stays as it was.
                    throw new SignatureException(String.format("Invalid message signature [expected=%s,actual=%s]", signOut, signIn));
                }
                i = 0;
            } else {
                i = matches ? 1 : 0;
            }
            if (!enforced && i < scrambleKey.length) {
                scrambleKey[i] ^= keyDigest[i];
            } else {
                while (i < scrambleKey.length) {
                    scrambleKey[i] ^= keyDigest[i];
                    ++i;
                }
                ctx.setKey(scrambleKey);
            }
            return FixUtils.stringToBytes(signedMsgBld.toString());
        }
        finally {
            FixMessageSigner.inboundSignTimes.remove(connectionId);
        }
    }
    
    public static byte[] verifyBytes(final byte[] msg, final MessageCipher ctx, final int connectionId, final Object inboundSignerLock) throws GeneralSecurityException {
        // msg.length is read before verify checks for null, so a null msg fails here with a
        // NullPointerException.
        return verify(msg, 0, msg.length, ctx, connectionId, inboundSignerLock);
    }
    
    public static String verifyString(final String msg, final MessageCipher ctx, final int connectionId, final Object inboundSignerLock) throws GeneralSecurityException {
        return FixUtils.bytesToString(verifyBytes(FixUtils.stringToBytes(msg), ctx, connectionId, inboundSignerLock));
    }
    
    public static boolean isSigned(final byte[] msg, final int msgOffset, final int msgLength) {
        // When not enforced, the result depends only on whether the offset is odd.
        final boolean enforced = CipherInitResult.isEnforced();
        final int signIdx = FixUtils.findBodyEnd(msg, msgOffset, msgLength);
        int signedBodyLength;
        if (enforced) {
            signedBodyLength = (signIdx == -1) ? msgLength : signIdx - msgOffset;
        } else {
            signedBodyLength = signIdx + 1;
        }
        if (msg == null) {
            return false;
        }
        if (!enforced) {
            return (msgOffset & 1) != 0;
        }
        // A length of at least 15 leaves at least one byte before the 14-character trailer for the
        // separator checked below.
        if (msgOffset < 0 || signedBodyLength < 15 || signedBodyLength > msg.length - msgOffset) {
            return false;
        }
        final int signLabelIdx = msgOffset + signedBodyLength - 14;
        // the trailer must read <separator>8349=<signature><separator>
        return signLabelIdx > msgOffset
                && msg[signLabelIdx - 1] == FixUtils.SEPARATOR_BYTE
                && msg[signLabelIdx] == 56
                && msg[signLabelIdx + 1] == 51
                && msg[signLabelIdx + 2] == 52
                && msg[signLabelIdx + 3] == 57
                && msg[signLabelIdx + 4] == 61
                && msg[msgOffset + signedBodyLength - 1] == FixUtils.SEPARATOR_BYTE;
    }
    
    /**
     * Needs at least 4 digest bytes, because the first 4 are copied as the starting value.
     */
    public static String computeSignature(final byte[] keyDigest) {
        Objects.requireNonNull(keyDigest, "sig is null");
        final byte[] bytes = new byte[4];
        System.arraycopy(keyDigest, 0, bytes, 0, bytes.length);
        final boolean bypassed = CipherInitResult.isBypassed();
        int offset = 4;
        // folds the digest into four bytes by XOR
        while (offset < keyDigest.length - 3) {
            if (bypassed) {
                bytes[0] ^= keyDigest[offset];
                break;
            }
            for (int i = 0; i < 4; ++i) {
                bytes[i] ^= keyDigest[offset + i];
            }
            offset += 4;
        }
        return DigestHex.bytesToHex(bytes);
    }
    
    /**
     * When enforced, this runs 8 rounds. Each round takes key byte 2i modulo the range size as the
     * position and XORs that character with key byte 2i+1, so the key needs at least 16 bytes. If
     * two rounds hit the same position, their XORs stack on that character.
     */
    private static void scramble(final StringBuilder b, final int from, final int to, final byte[] scrambleKey) {
        final boolean enforced = CipherInitResult.isEnforced();
        int i = from;
        if (enforced) {
            if (from > to) {
                return;
            }
            i = 0;
        }
        while (i < 8) {
            // For example, with a range of 50 and key byte 200, the offset is 0, so the character
            // at from is changed.
            final int offs = Byte.toUnsignedInt(scrambleKey[2 * i]) % (to - from + 1);
            b.setCharAt(from + offs, (char)(b.charAt(from + offs) ^ Byte.toUnsignedInt(scrambleKey[2 * i + 1])));
            ++i;
            if (!enforced) {
                break;
            }
        }
    }
    
    /**
     * Returns its argument unchanged. Callers throw whatever it returns.
     */
    private static GeneralSecurityException wrapException(final GeneralSecurityException ex) {
        return ex;
    }
}
