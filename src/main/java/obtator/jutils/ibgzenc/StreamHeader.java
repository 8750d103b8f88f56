package obtator.jutils.ibgzenc;

/**
 * The header of an ibgzenc stream, as {@link HeaderReader} read it.
 */
public final class StreamHeader {
    private final int writerVersion;
    private final int minReaderVersion;
    private final byte[] iv;
    private final String keyId;
    private final int headerLength;

    StreamHeader(int writerVersion, int minReaderVersion, byte[] iv, String keyId, int headerLength) {
        this.writerVersion = writerVersion;
        this.minReaderVersion = minReaderVersion;
        this.iv = iv;
        this.keyId = keyId;
        this.headerLength = headerLength;
    }

    /**
     * The IV the cipher is set up with.
     */
    public byte[] getCipherParams() {
        return this.iv.clone();
    }

    /**
     * Number of bytes the header takes in the stream.
     */
    public int getHeaderLength() {
        return this.headerLength;
    }

    public int getWriterVersion() {
        return this.writerVersion;
    }

    public int getMinReaderVersion() {
        return this.minReaderVersion;
    }

    /**
     * The ID of the key the stream was written with; null in version 1 streams, which have none.
     */
    public String getKeyId() {
        return this.keyId;
    }

    @Override
    public String toString() {
        return "[writerVersion=" + this.writerVersion + ",minReaderVersion=" + this.minReaderVersion
                + ",keyId=" + this.keyId + ",headerLength=" + this.headerLength + "]";
    }
}
