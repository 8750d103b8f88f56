/*
 * Implements the client side of an SRP-style password login carried in one message type, whose
 * subtype selects the step. `readFields` and `writeFields` move nine fields as length-prefixed,
 * padded ASCII strings, and `toString` gives a pipe-separated text form. `process` uses the
 * received subtype to advance the handshake and keeps its state in the shared `AuthSession`.
 * Subtype 2 builds the client key pair and replies with subtype 3; subtype 4 needs the private and
 * public values stored by that earlier step to derive the session key and reply with proof subtype
 * 5. Subtype 6 finishes the login or hands off to a further auth method.
 */
package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import obtator.feature.telemetry.Telemetry;
import obtator.iserver.ServerState;
import obtator.jutils.StringUtils;

public class SrpMessage
  extends AuthMessage
{
  private static final Logger LOG = LogManager.getLogger(SrpMessage.class);
  
  public static final String PREFIX_M = "M";
  public static final String PREFIX_C = "C";
  public static final String PREFIX_S = "s";
  public static final String PREFIX_A = "A";
  public static final String PREFIX_B = "B";
  public static final String PROOF_M1 = "M1";
  public static final String PROOF_M2 = "M2";
  /**
   * Returned by `getMessageId`, so every subtype of this exchange shares one message id.
   */
  public static final int MESSAGE_ID = 777;
  /**
   * These values equal the proof subtype (5) and the result subtype (6) used in `process` and
   * `toString`.
   */
  private static final int STATE_A = 5;
  private static final int STATE_B = 6;
  private String clientModulus;
  private String clientGenerator;
  private String username;
  private String serverSalt;
  private String clientPublicKey;
  private String serverPublicKey;
  private String proof;
  private String authMessage;
  private String authResult;
  /**
   * 58 is ASCII ':'; `sha1Concat` writes the same byte literally between the login id and the
   * password.
   */
  private static final byte SEPARATOR = 58;
  /**
   * These match the literals that case 6 of `process` compares against `authResult`; any other
   * value is handled as a failed password.
   */
  private static final String RESULT_PASSED = "PASSED";
  private static final String RESULT_NEEDSSL = "NEEDSSL";
  
  public String getClientModulus()
  {
    return this.clientModulus;
  }
  
  public String getClientGenerator()
  {
    return this.clientGenerator;
  }
  
  public String getServerSalt()
  {
    return this.serverSalt;
  }
  
  public String getServerPublicKey()
  {
    return this.serverPublicKey;
  }
  
  public boolean isAuthenticated()
  {
    // In compat mode only the low bit of the subtype is tested, so subtypes 1, 3 and 5 all count;
    // otherwise only subtype 5 does. For example, subtype 3 gives true in compat mode and false
    // otherwise.
    return ((Flags.isCompatMode() ? getSubtype() : getSubtype() == 5 ? 1 : 0) & 0x1) != 0;
  }
  
  public void setClientPublicKey(String key)
  {
    this.clientPublicKey = key;
  }
  
  public void setProof(String proof)
  {
    this.proof = proof;
  }
  
  public SrpMessage() {}
  
  /**
   * Used by `process` to build replies with subtype 3 or 5 before one field is filled in.
   */
  public SrpMessage(int state)
  {
    super(false);
    setSubtype(state);
  }
  
  @Override
  public int getMessageId()
  {
    return MESSAGE_ID;
  }
  
  @Override
  public void reset()
  {
    // Clears the subtype and all nine fields so that a reused instance carries no keys or proof
    // from an earlier exchange.
    super.reset();
    setSubtype(0);
    this.clientModulus = null;
    this.clientGenerator = null;
    this.username = null;
    this.serverSalt = null;
    this.clientPublicKey = null;
    this.serverPublicKey = null;
    this.proof = null;
    this.authMessage = null;
    this.authResult = null;
  }
  
  @Override
  public String toString()
  {
	  // Builds "0001|subtype|" followed by the fields of that subtype, each ending in '|'. For
	  // example, subtype 3 with key "ab" gives "0001|3|ab|". Subtype 1 prints a fixed placeholder
	  // instead of the user name, and other subtypes stop after the subtype.
	  StringBuffer sbMsg = new StringBuffer();
	  sbMsg.append( "0001" );
	  sbMsg.append( "|" );
	  sbMsg.append( new Integer( getSubtype() ).toString() );
	  sbMsg.append( "|" );
	  if( getSubtype() == 1 ) {
		  sbMsg.append( "_USERNAME_" );
		  sbMsg.append("|");
	  }
	  if( getSubtype() == 2 ) {
		  sbMsg.append( this.clientModulus );
		  sbMsg.append("|");
		  sbMsg.append( this.clientGenerator );
		  sbMsg.append("|");
		  sbMsg.append( this.username );
		  sbMsg.append("|");
	  }
	  if( getSubtype() == 3 ) {
		  sbMsg.append( this.clientPublicKey );
		  sbMsg.append("|");
	  }
	  if( getSubtype() == 4 ) {
		  sbMsg.append( this.serverSalt );
		  sbMsg.append("|");
		  sbMsg.append( this.serverPublicKey );
		  sbMsg.append("|");
	  }
	  if( getSubtype() == 5 ) {
		  sbMsg.append( this.proof );
		  sbMsg.append("|");
	  }
	  if( getSubtype() == 6 ) {
		  sbMsg.append( this.authMessage );
		  sbMsg.append("|");
		  sbMsg.append( this.authResult );
		  sbMsg.append("|");
	  }
	  return sbMsg.toString();
  }
  
  @Override
  protected void readFields(ByteArrayInputStream in)
    throws Exception
  {
    // Reads the fields in exactly the order that `writeFields` writes them; changing either order
    // breaks decoding.
    this.clientModulus = readString(in);
    this.clientGenerator = readString(in);
    this.username = readString(in);
    this.serverSalt = readString(in);
    this.clientPublicKey = readString(in);
    this.serverPublicKey = readString(in);
    this.proof = readString(in);
    this.authMessage = readString(in);
    this.authResult = readString(in);
  }
  
  @Override
  protected void writeFields(ByteArrayOutputStream out)
    throws Exception
  {
    // All nine fields are written whatever the subtype, so unused fields travel as empty or null
    // strings.
    writeString(out, this.clientModulus);
    writeString(out, this.clientGenerator);
    writeString(out, this.username);
    writeString(out, this.serverSalt);
    writeString(out, this.clientPublicKey);
    writeString(out, this.serverPublicKey);
    writeString(out, this.proof);
    writeString(out, this.authMessage);
    writeString(out, this.authResult);
  }
  
  public static int readInt(InputStream in)
    throws Exception
  {
    // Decodes four big-endian bytes taken from a single read call.
    byte[] bytes = new byte[4];
    in.read(bytes, 0, 4);
    return bytesToInt(bytes);
  }
  
  public static void writeInt(OutputStream out, int value)
    throws Exception
  {
    byte[] bytes = intToBytes(value);
    out.write(bytes);
  }
  
  /**
   * Reads a 4-byte big-endian length, then that many bytes as ASCII, then skips padding up to a
   * 4-byte boundary when padding is enabled. For example, length 5 gives remainder 1, so 3 pad
   * bytes are skipped. A negative length is rejected.
   */
  public static String readString(InputStream in)
    throws Exception
  {
    String string = null;
    
    byte[] bytes = new byte[4];
    boolean jreCompat = Flags.isPadded();
    
    in.read(bytes, 0, 4);
    int length = bytesToInt(bytes);
    if (length < 0) {
      throw new Exception("Invalid string length: " + length);
    }
    
    // Reads in chunks of at most 4096 bytes. A length of 0 makes an empty chunk, skips the loop
    // and returns "". If the stream ends early, the shorter string is returned.
    byte[] chunk = new byte[Math.min(length, 4096)];
    ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
    int remaining = length;
    while (remaining > 0)
    {
      int count = in.read(chunk, 0, Math.min(remaining, chunk.length));
      if (count < 0) {
        break;
      }
      buffer.write(chunk, 0, count);
      remaining -= count;
    }
    bytes = buffer.toByteArray();
    
    string = new String(bytes, "US-ASCII");
    
    int remainder = length % 4;
    if ((jreCompat) && (remainder > 0))
    {
      bytes = new byte[4];
      int numberOfPadBytes = 4 - remainder;
      in.read(bytes, 0, numberOfPadBytes);
    }
    return string;
  }
  
  public static void writeString(OutputStream out, String string)
    throws Exception
  {
    // Outside compat mode, a null is written as an empty string with length 0.
    boolean jreCompat = Flags.isCompatMode();
    if (!jreCompat)
    {
      if (string == null) {
        string = "";
      }
    }
    byte[] bytes = string.getBytes("US-ASCII");
    
    out.write(intToBytes(bytes.length));
    out.write(bytes);
    
    int remainder = bytes.length % 4;
    
    // Outside compat mode, 4 minus the remainder zero bytes follow a string whose length is not a
    // multiple of 4. For example, 5 bytes give 3 pad bytes, so 4+5+3 = 12 bytes are written. In
    // compat mode the block runs for every string.
    int padSize = jreCompat ? remainder : remainder > 0 ? 4 : 0;
    if (jreCompat || padSize > 0)
    {
      bytes = new byte[4];
      bytes[0] = 0;
      bytes[1] = 0;
      bytes[2] = 0;
      bytes[3] = 0;
      
      int numberOfPadBytes = 4 - remainder;
      out.write(bytes, 0, numberOfPadBytes);
    }
  }
  
  /**
   * Big-endian encoding: 0x01020304 becomes {1, 2, 3, 4}.
   */
  public static byte[] intToBytes(int i)
  {
    byte[] bytes = new byte[4];
    bytes[0] = ((byte)(0xFF & i >> 24));
    bytes[1] = ((byte)(0xFF & i >> 16));
    bytes[2] = ((byte)(0xFF & i >> 8));
    bytes[3] = ((byte)(0xFF & i));
    return bytes;
  }
  
  public static int bytesToInt(byte[] bytes)
  {
    // Masking each byte stops sign extension, so {0, 0, 0, (byte) 0xFF} decodes to 255 rather than
    // -1.
    return (bytes[0] & 0xFF) << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8 | bytes[3] & 0xFF;
  }
  
  @Override
  public void process(int session, AuthSession authSession, AuthListener listener, ChallengeUi challenge, Dispatcher dispatcher)
    throws Exception
  {
    // Stays null for subtype 6 and for unknown subtypes, and `onAuthStep` below still receives it.
    SrpMessage response = null;
    switch (getSubtype()) {
    case 2: 
      LOG.info("Received AUTH_PARAMS");
      if (!ServerState.getBridge().isTelemetryDisabled()) {
        Telemetry.getCurrentRecord().onXyzAuthParams();
      }
      String modulusHex = getClientModulus();
      String generatorHex = getClientGenerator();
      
      // The modulus and generator arrive as hex. Malformed hex throws `NumberFormatException` out
      // of `process`.
      authSession.setPrime(new BigInteger(modulusHex, 16));
      authSession.setGenerator(new BigInteger(generatorHex, 16));
      
      // Private exponent a is drawn uniformly from [0, 2^256).
      authSession.setClientPrivate(new BigInteger(256, ByteUtils.RANDOM));
      
      // A = g^a mod N. Case 4 later reads both a and A back from the session.
      authSession.setClientPublic(authSession.getGenerator().modPow(authSession.getClientPrivate(), authSession.getPrime()));
      
      response = new SrpMessage(3);
      
      response.setClientPublicKey(authSession.getClientPublic().toString(16));
      break;
    case 4: 
      LOG.info("Received SERVER_PARAMS");
      
      String serverPublicHex = getServerPublicKey();
      String serverSaltHex = getServerSalt();
      
      authSession.setServerPublic(new BigInteger(serverPublicHex, 16));
      // The salt is parsed as a non-negative number, so any leading zero bytes of the original
      // salt are lost before hashing.
      authSession.setSalt(new BigInteger(serverSaltHex, 16));
      
      MessageDigest hash = null;
      try
      {
        hash = MessageDigest.getInstance("SHA-1");
      }
      catch (Exception e)
      {
        LOG.info("Cannot create Hash function.");
        throw new Exception("Cannot create Hash function.");
      }
      // `toByteArray` can prepend a zero sign byte; each value is passed through
      // `ByteUtils.stripSign` before it is hashed.
      byte[] saltBytes = ByteUtils.stripSign(authSession.getSalt().toByteArray());
      
      // x = H(salt | H(username ':' password))
      byte[] xBytes = sha1Strings(saltBytes, authSession.getLoginId(), authSession.getPassword());
      
      BigInteger x = new BigInteger(1, xBytes);
      
      // u = H(A | B) read as an unsigned integer. `digest` resets the shared `MessageDigest`, so
      // each later use starts empty.
      hash.update(ByteUtils.stripSign(authSession.getClientPublic().toByteArray()));
      hash.update(ByteUtils.stripSign(authSession.getServerPublic().toByteArray()));
      byte[] uBytes = hash.digest();
      
      BigInteger u = new BigInteger(1, uBytes);
      
      // The multiplier is fixed at 3. S = (B - 3·g^x)^(a + u·x) mod N. `left` can be negative, but
      // `modPow` still returns a value in [0, N).
      BigInteger i = new BigInteger("3");
      BigInteger gPowX = authSession.getGenerator().modPow(x, authSession.getPrime());
      BigInteger left = authSession.getServerPublic().subtract(i.multiply(gPowX));
      BigInteger right = authSession.getClientPrivate().add(u.multiply(x));
      BigInteger S = left.modPow(right, authSession.getPrime());
      
      byte[] sBytes = ByteUtils.stripSign(S.toByteArray());
      hash.update(sBytes);
      // K = H(S), 20 bytes with SHA-1, read as an unsigned integer and kept as the session token.
      byte[] kBytes = hash.digest();
      BigInteger K = new BigInteger(1, kBytes);
      
      LOG.info("Session Token received in AuthenticationMessageXYZ={}, messageId={}", TokenFormatter.mask(K), "SERVER_KEY (" + 4 + ")");
      SessionToken originalToken = new SessionToken(K, TokenType.SOFT);
      // A read-only session stores a read-only copy of the token. The reference comparison below
      // detects that a copy was made.
      SessionToken token = authSession.isReadOnly() ? originalToken.readOnlyCopy() : originalToken;
      if (originalToken != token) {
        LOG.info("In AuthenticationMessageXYZ-SimulatedTradingLoginWithLiveUser: changing to read-only token: originalToken={} newReadOnlyToken={}", new Object[] { originalToken, token });
      }
      authSession.setSessionToken(token);
      
      // proof M1 = H(H(N) xor H(g) | H(username) | salt | A | B | K)
      byte[] hashUser = hash.digest(authSession.getLoginId().getBytes("US-ASCII"));
      // Each `digest(byte[])` call hashes only its argument and resets the object, so these three
      // hashes finish before the M1 input is fed in.
      byte[] hashN = hash.digest(ByteUtils.stripSign(authSession.getPrime().toByteArray()));
      byte[] hashg = hash.digest(ByteUtils.stripSign(authSession.getGenerator().toByteArray()));
      // Both inputs are SHA-1 digests, so the XOR covers 20 bytes.
      byte[] xorNg = xorBytes(hashN, hashg, hashN.length);
      hash.update(xorNg);
      hash.update(hashUser);
      hash.update(ByteUtils.stripSign(authSession.getSalt().toByteArray()));
      hash.update(ByteUtils.stripSign(authSession.getClientPublic().toByteArray()));
      hash.update(ByteUtils.stripSign(authSession.getServerPublic().toByteArray()));
      hash.update(ByteUtils.stripSign(K.toByteArray()));
      byte[] finalHash = hash.digest();
      BigInteger M1 = new BigInteger(1, finalHash);
      
      response = new SrpMessage(5);
      // `toString(16)` drops leading zeros, so the hex proof can be shorter than 40 characters.
      response.setProof(M1.toString(16));
      break;
    case 6: 
      LOG.info("Received AUTH_RESULT");
      
      boolean telemetryDisabled = ServerState.getBridge().isTelemetryDisabled();
      if (!telemetryDisabled) {
        Telemetry.getCurrentRecord().onXyzAuthServerProof();
      }
      if (StringUtils.isEqual("PASSED", this.authResult))
      {
        LOG.info("Passed pwd authentication.");
        // Version 5, or version 6 and above with soft token state 0, ends the exchange. For
        // example, version 6 with a nonzero state leaves it open for the dispatched method.
        if ((authSession.getVersion() == 5) || ((authSession.getVersion() >= 6) && (authSession.getSoftTokenState() == 0))) {
          authSession.setDone(true);
        }
        // With no soft token pending, password success is final; otherwise the next auth method is
        // started.
        if (authSession.getSoftTokenState() == 0)
        {
          authSession.setAuthenticated(true);
        }
        else
        {
          authSession.dispatchAuthMethod(session, listener, challenge, dispatcher);
        }
      }
      else if (StringUtils.isEqual("NEEDSSL", this.authResult))
      {
        LOG.info("AUTH_RESULT equals NEEDSSL");
        // NEEDSSL and any unrecognised result both end the exchange, through `onStatus` and
        // `onError` respectively.
        authSession.setDone(true);
        listener.onStatus(session);
      }
      else
      {
        LOG.info("AUTH_RESULT indicates wrong password");
        authSession.setDone(true);
        listener.onError(session);
      }
      break;
    default: 
      LOG.info("Received unknown msg id " + getSubtype());
    }
    // Called for every subtype; the listener gets the subtype 3 or 5 reply, or null.
    listener.onAuthStep(session, response);
  }
  
  /**
   * Returns H(salt | H(a ':' b)), with both strings encoded as ASCII.
   */
  private static byte[] sha1Strings(byte[] hash, String aString, String bString)
    throws Exception
  {
    return sha1Concat(hash, aString.getBytes("US-ASCII"), bString.getBytes("US-ASCII"));
  }
  
  private static byte[] sha1Concat(byte[] hash, byte[] aBytes, byte[] bBytes)
    throws Exception
  {
    // A fresh instance per call. The inner hash of a ':' b must be computed first, because the
    // outer hash uses it after `digest` has reset the object.
    MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
    
    sha1.update(aBytes, 0, aBytes.length);
    sha1.update((byte)58);
    sha1.update(bBytes, 0, bBytes.length);
    byte[] digest = sha1.digest();
    
    sha1.update(hash, 0, hash.length);
    sha1.update(digest, 0, digest.length);
    return sha1.digest();
  }
  
  /**
   * XORs the first `length` bytes of `a` and `b`. Both arrays must be at least that long, or
   * indexing throws.
   */
  private static final byte[] xorBytes(byte[] a, byte[] b, int length)
  {
    boolean jreCompat = Flags.isCompatMode();
    
    byte[] xBytes = new byte[length];
    for (int i = 0; i < length; i++) {
      xBytes[i] = ((byte)(a[i] ^ b[i]));
    }
    return xBytes;
  }
}
