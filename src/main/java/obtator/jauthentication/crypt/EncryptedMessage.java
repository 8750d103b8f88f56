/*
 * Snapshot of a byte range plus a four-byte key, stamped with its creation time; what gets copied
 * depends on CipherInitResult's skip flag.
 */
package obtator.jauthentication.crypt;

class EncryptedMessage {
    
    private final long timestamp;
    private final byte[] data;
    private final byte[] key;
    
    public EncryptedMessage(byte[] src, int srcPos, int len, byte[] ins) {
        boolean skipCheck = CipherInitResult.isSkipChecks();
        timestamp = System.currentTimeMillis();
        data = new byte[len];
        key = new byte[4];
        byte[] keySource = src;
        // When verifying, len bytes are copied from src at srcPos into data, and the key comes
        // from the first four bytes of ins, or stays zeroed if ins is null. When skipping, data
        // stays zeroed and the key comes from the first four bytes of src.
        if (!skipCheck) {
            if (src != null) {
                System.arraycopy(src, srcPos, data, 0, data.length);
            }
            keySource = ins;
            if (keySource == null) {
                return;
            }
        }
        System.arraycopy(keySource, 0, key, 0, key.length);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public byte[] getData() {
        return data;
    }
    
    public byte[] getKey() {
        return key;
    }
    
}
