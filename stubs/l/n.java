// Stand-in for okio's Okio factory under its shrunk name l.n (okio is not on this build's class path):
// f(InputStream) = Okio.source(InputStream).
package l;

import java.io.IOException;
import java.io.InputStream;

public final class n {

    private n() {
    }

    public static w f(final InputStream in) {
        if (in == null) throw new IllegalArgumentException("in == null");
        return new w() {
            @Override
            public int read(byte[] sink, int offset, int byteCount) throws IOException {
                return in.read(sink, offset, byteCount);
            }

            @Override
            public void close() throws IOException {
                in.close();
            }
        };
    }
}
