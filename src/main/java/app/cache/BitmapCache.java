/*
 * Memory cache of decoded bitmaps keyed by URL for Volley's ImageLoader, bounded by total size in
 * kilobytes.
 */
package app.cache;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache extends LruCache implements ImageLoader.ImageCache {

    public BitmapCache() {
        // Capacity is one eighth of the max heap in KB, e.g. a 256 MB heap gives 262144 KB / 8 =
        // 32768 KB.
        super((int) (Runtime.getRuntime().maxMemory() / 1024) / 8);
    }

    @Override
    public int sizeOf(Object key, Object value) {
        String url = (String) key;
        Bitmap bitmap = (Bitmap) value;
        // Cost is in KB to match the capacity unit, e.g. 400 row bytes times 100 rows is 40000 /
        // 1024 = 39.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) { return (Bitmap) get(url); }

    @Override
    public void putBitmap(String url, Bitmap bitmap) { put(url, bitmap); }
}
