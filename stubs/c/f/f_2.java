// Stand-in for androidx LruCache under its obfuscated name (c.f.f_2), handed on to android.util.LruCache:
// ctor(maxSize); d(key, value) = sizeOf, overridden by subclasses; get/put as in LruCache.
package c.f;

import android.util.LruCache;

public class f_2<K, V> {

    private final LruCache<K, V> mCache;

    public f_2(int maxSize) {
        mCache = new LruCache<K, V>(maxSize) {
            @Override
            protected int sizeOf(K key, V value) {
                return d(key, value);
            }
        };
    }

    /** sizeOf: size of one entry in the units of maxSize; 1 by default. */
    public int d(K key, V value) {
        return 1;
    }

    public final V get(K key) {
        return mCache.get(key);
    }

    public final V put(K key, V value) {
        return mCache.put(key, value);
    }
}
