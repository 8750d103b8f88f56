package obtator.jutils.ibgzenc;

import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Deflates into the stream with the given deflater, which the caller resets and ends; closing
 * finishes the deflated data and closes the stream.
 */
public class DeflatingOutputStream extends DeflaterOutputStream {

    public DeflatingOutputStream(OutputStream out, Deflater deflater, int bufferSize) {
        super(out, deflater, bufferSize);
    }
}
