// Stands for Volley's DiskBasedCache (d.b.c.n.c_2): it is com.android.volley.toolbox.DiskBasedCache.
package d.b.c.n;

import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

public class c_2 extends DiskBasedCache {

    public c_2(File rootDirectory, int maxCacheSizeInBytes) {
        super(rootDirectory, maxCacheSizeInBytes);
    }
}
