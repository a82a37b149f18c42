/*
 * One ThumbnailLoader lives on AndromoApplication and is shared by every caller. loadDrawable
 * answers from the cache, or starts the caller's ThumbnailTask, which fills the cache later.
 */
package com.garrevik.app.beautiful.life.quotes.wallpapers;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * The app's cache of decoded thumbnails, keyed by asset path; ThumbnailTasks fill it.
 */
public final class ThumbnailLoader {

    /**
     * LruCache counts entries by default, so at most 64 thumbnails are kept and the least recently
     * used one is dropped first.
     */
    final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>(64);

    public static ThumbnailLoader getInstance(Context context) {
        // The application context must be an AndromoApplication, or this cast fails.
        AndromoApplication app = (AndromoApplication) context.getApplicationContext();
        if (app.thumbnailLoader == null) {
            app.thumbnailLoader = new ThumbnailLoader();
        }
        return app.thumbnailLoader;
    }

    /**
     * Returns the cached thumbnail of the asset, or starts the task that decodes it and returns
     * null.
     */
    public BitmapDrawable loadDrawable(String assetPath, ThumbnailTask task) {
        BitmapDrawable drawable = cache.get(assetPath);
        if (drawable == null) {
            // The thread pool lets several thumbnails decode at once. On a cache hit the task is
            // never run, and since an AsyncTask runs only once, each call needs a fresh task.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return drawable;
    }
}
