/*
 * When built, the task reads its target size from the ImageView's layout width. In the background
 * it measures the asset's bounds in a first decode, picks a power-of-two sample size, then decodes
 * for real. Back on the main thread, it caches the result and shows it if the view still wants
 * that asset.
 */
package com.garrevik.app.beautiful.life.quotes.wallpapers;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset off the main thread at the ImageView's size, caches it in the ThumbnailLoader,
 * and shows it only while the view's tag still names that asset.
 */
public class ThumbnailTask extends AsyncTask<Void, Void, BitmapDrawable> {

    private final ImageView imageView;
    private final String assetPath;
    private final ThumbnailLoader loader;
    private final AssetManager assets;
    private final Resources resources;
    private final int size;

    public ThumbnailTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
        this.loader = ThumbnailLoader.getInstance(imageView.getContext());
        this.assets = imageView.getContext().getAssets();
        this.resources = imageView.getResources();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // MATCH_PARENT, WRAP_CONTENT or missing layout params give no positive size, and the photo
        // is then decoded at full size.
        this.size = params != null ? params.width : 0;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(options);
            // Halves the photo while its shorter side stays at least the thumbnail's size.
            options.inSampleSize = 1;
            // For a 240 x 400 photo at size 80: 240 / 2 = 120 >= 80 gives a sample size of 2, then
            // 240 / 4 = 60 < 80 stops the loop, so the thumbnail is 120 x 200.
            while (size > 0 && Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(options);
            // A missing asset or data that can't be decoded yields null, which onPostExecute
            // ignores.
            return bitmap != null ? new BitmapDrawable(resources, bitmap) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        // The asset is opened anew on each call, because the bounds pass consumes the stream.
        InputStream in = assets.open(assetPath);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable == null) {
            return;
        }
        // The result is cached even when the view has moved on to another asset, so a later
        // request for this asset is a hit.
        loader.cache.put(assetPath, drawable);
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            // A cleared tag shows that the view has its picture; a recycled cell that was retagged
            // in the meantime keeps what it has.
            imageView.setTag(null);
        }
    }
}
