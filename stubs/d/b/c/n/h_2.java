// Stands for Volley's ImageLoader (d.b.c.n.h_2): it is com.android.volley.toolbox.ImageLoader;
// the nested c_2 is its ImageCache.
package d.b.c.n;

import com.android.volley.toolbox.ImageLoader;

import d.b.c.i_2;

public class h_2 extends ImageLoader {

    /** ImageLoader.ImageCache */
    public interface c_2 extends ImageLoader.ImageCache {
    }

    public h_2(i_2 queue, c_2 imageCache) {
        super(queue, imageCache);
    }

    /** isCached(url, maxWidth, maxHeight) */
    public boolean c(String requestUrl, int maxWidth, int maxHeight) {
        return isCached(requestUrl, maxWidth, maxHeight);
    }
}
