// Stand-in for okio's Source under its shrunk name l.w (okio is not on this build's class path): a
// stream of bytes read in chunks.
package l;

import java.io.Closeable;
import java.io.IOException;

public interface w extends Closeable {

    /** Reads up to byteCount bytes into sink at offset; returns the count read, or -1 at the end. */
    int read(byte[] sink, int offset, int byteCount) throws IOException;
}
