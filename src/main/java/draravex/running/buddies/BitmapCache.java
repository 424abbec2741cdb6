package draravex.running.buddies;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Process-wide memory cache of decoded bitmaps, keyed by their source (e.g. the image URL).
 */
public class BitmapCache {
    private static BitmapCache instance;

    private final LruCache<String, Bitmap> mMemoryCache;

    private BitmapCache() {
        // An eighth of the heap, counted in kilobytes.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    /**
     * Called from the Application's constructor, before its context is attached, so nothing is
     * read from the context here.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new BitmapCache();
        }
    }

    public static BitmapCache getInstance() {
        return instance;
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        mMemoryCache.put(key, bitmap);
    }
}
