// Stand-in for androidx.collection.LruCache, handed on to android.util.LruCache: ctor(maxSize); sizeOf,
// overridden by subclasses; get/put as in LruCache.
package androidx.collection;

/**
 * Offers only get, put and sizeOf; the library class also has remove, evictAll, size and other
 * members.
 */
public class LruCache<K, V> {

    private final android.util.LruCache<K, V> mCache;

    public LruCache(int maxSize) {
        mCache = new android.util.LruCache<K, V>(maxSize) {
            @Override
            protected int sizeOf(K key, V value) {
                return LruCache.this.sizeOf(key, value);
            }
        };
    }

    /** Size of one entry in the units of maxSize; 1 by default. */
    protected int sizeOf(K key, V value) {
        return 1;
    }

    public final V get(K key) {
        return mCache.get(key);
    }

    public final V put(K key, V value) {
        return mCache.put(key, value);
    }
}
