/*
 * Holds one process-wide LRU cache of decoded asset drawables. loadBitmap is the read path: a hit
 * is returned, while a miss starts the caller's ImageLoadTask and returns null, and that task
 * later calls put from onPostExecute. getInstance creates the loader lazily under a lock.
 */
package com.MeltaRen.Update.NextDesignGeneration;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * The app's memory cache of decoded photos, keyed by asset path. A photo that is not cached yet
 * is decoded by the {@link ImageLoadTask} handed in, which then caches it here.
 */
public class ImageLoader {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ImageLoader instance;

    private final LruCache<String, BitmapDrawable> cache;

    private ImageLoader(Context context) {
        // An eighth of the memory the app may use, in bytes.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is in megabytes; 128 gives 134217728 bytes, an eighth of which is a
        // 16777216-byte cache.
        int cacheSize = activityManager.getMemoryClass() * 1024 * 1024 / 8;
        cache = new LruCache<String, BitmapDrawable>(cacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Weighs each entry in bytes, row bytes times height, to match the byte budget; a
                // 1000x750 ARGB_8888 bitmap has 4000-byte rows and weighs 3000000.
                return value.getBitmap().getRowBytes() * value.getBitmap().getHeight();
            }
        };
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            // The first caller's context decides the memory class and so the cache size; contexts
            // passed later are ignored.
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return The cached drawable of the asset, or null after starting the task that loads it
     */
    public BitmapDrawable loadBitmap(String assetPath, ImageLoadTask task) {
        BitmapDrawable drawable = cache.get(assetPath);
        if (drawable == null) {
            // An AsyncTask can be executed only once, so callers pass a new ImageLoadTask every
            // time; the thread pool lets several pages decode at once.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return drawable;
    }

    /**
     * Package-private; ImageLoadTask calls it after a successful decode.
     */
    void put(String assetPath, BitmapDrawable drawable) {
        cache.put(assetPath, drawable);
    }
}
