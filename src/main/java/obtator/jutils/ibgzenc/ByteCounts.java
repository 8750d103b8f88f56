package obtator.jutils.ibgzenc;

/**
 * How many bytes of each part of an ibgzenc stream a reader has consumed.
 */
public interface ByteCounts {

    int getHeaderBytes();

    int getChunkHeaderBytes();

    long getDataBytes();

    int getMacBytes();

    long getTotalBytes();
}
