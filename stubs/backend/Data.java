// Stand-in for the app's servers (test/start-command backend): reads the data files it serves.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Data files live in stubs/backend/data/. They are looked up in the directory named by the
 * system property "backend.data", then on the class path (backend/data/NAME), then under
 * stubs/backend/data relative to the working directory. "@HOST@" in a file stands for the base
 * URL of the running server (http://127.0.0.1:PORT).
 */
final class Data {
    private final String base;

    Data(String base) {
        this.base = base;
    }

    /** The file's text with the host filled in, or null when there is no such file. */
    String text(String name) {
        byte[] raw = read(name);
        return raw == null ? null : new String(raw, StandardCharsets.UTF_8).replace("@HOST@", base);
    }

    static byte[] read(String name) {
        try {
            String dir = System.getProperty("backend.data");
            if (dir != null) {
                File file = new File(dir, name);
                if (file.isFile()) return Files.readAllBytes(file.toPath());
            }
            InputStream in = Data.class.getClassLoader().getResourceAsStream("backend/data/" + name);
            if (in != null) {
                try (InputStream stream = in) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = stream.read(buf)) > 0) out.write(buf, 0, n);
                    return out.toByteArray();
                }
            }
            File file = new File("stubs/backend/data", name);
            if (file.isFile()) return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read data file " + name, e);
        }
        return null;
    }
}
