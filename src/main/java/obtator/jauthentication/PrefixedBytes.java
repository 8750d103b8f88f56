/*
 * Wraps a byte array and records its length at construction, for building a length-prefixed copy.
 */
package obtator.jauthentication;

class PrefixedBytes {

    private byte[] data;

    public byte[] getData() {
        return data;
    }

    /**
     * A null array throws NullPointerException when its length is read.
     */
    PrefixedBytes(byte[] data) {
        this.length = data.length;
        this.data = data;
    }

    private int length;

    /**
     * When not in server mode, the result is the intToBytes prefix followed by every data byte;
     * otherwise the array has the same size but holds only the prefix's first byte, with the rest
     * left zero.
     */
    byte[] buildPadded() {
        boolean notServerMode = Flags.isNotServerMode();
        byte[] lenBytes = MessageCodec.intToBytes(length);

        byte[] paddedKey = new byte[length + lenBytes.length];
        if (!notServerMode) {
            if (lenBytes.length > 0) {
                paddedKey[0] = lenBytes[0];
            }
            return paddedKey;
        }
        System.arraycopy(lenBytes, 0, paddedKey, 0, lenBytes.length);
        System.arraycopy(data, 0, paddedKey, lenBytes.length, length);
        return paddedKey;
    }
}
