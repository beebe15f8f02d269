/*
 * Keeps decoded thumbnails, keyed by asset path, in one process-wide LRU cache whose limit is in
 * bytes. loadThumbnail answers a hit at once. On a miss it starts the given ThumbnailLoadTask on
 * the thread pool, passing this cache as its argument. That task later calls put, so the next
 * request for the same path is a hit.
 */
package net.mivorio.dev812742.app940733;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * Holds the gallery's thumbnails in memory, up to an eighth of the app's memory class, and has
 * the missing ones loaded off the main thread.
 */
public class ThumbnailCache {
    private static ThumbnailCache instance;

    private final LruCache<String, BitmapDrawable> cache;

    private ThumbnailCache(int maxBytes) {
        cache = new LruCache<String, BitmapDrawable>(maxBytes) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Counting bitmap bytes makes the limit a byte count. A 64 MB memory class gives
                // 64*1024*1024/8 = 8,388,608 bytes, and a 200x200 ARGB_8888 thumbnail uses 160,000
                // of them.
                return value.getBitmap().getByteCount();
            }
        };
    }

    /**
     * Synchronized so that two first callers cannot make two caches; the context is used only on
     * the first call.
     */
    public static synchronized ThumbnailCache getInstance(Context context) {
        if (instance == null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            instance = new ThumbnailCache(activityManager.getMemoryClass() * 1024 * 1024 / 8);
        }
        return instance;
    }

    /**
     * Returns the cached thumbnail of the asset, or null after handing the loading to the task.
     */
    public BitmapDrawable loadThumbnail(String assetPath, ThumbnailLoadTask task) {
        BitmapDrawable drawable = cache.get(assetPath);
        if (drawable == null) {
            // An AsyncTask can run only once, so each miss needs a fresh task, and two misses for
            // one path before the first load finishes load it twice.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
        return drawable;
    }

    void put(String assetPath, BitmapDrawable drawable) {
        cache.put(assetPath, drawable);
    }
}
