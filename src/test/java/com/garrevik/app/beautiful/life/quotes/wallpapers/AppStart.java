/*
 * Launches the app in Robolectric and waits until every visible grid cell holds a thumbnail. It
 * then prints the screen's class and its title, plus one line per cell with the photo's file name,
 * the cell and bitmap sizes, and the bitmap's centre colour.
 */
package com.garrevik.app.beautiful.life.quotes.wallpapers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The app's start, with Robolectric as its host: opens the launcher's activity and prints what the
 * screen shows. Only the README's start command runs it; its name keeps it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        final Activity activity = Launch.app().get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        // The wait is needed because thumbnails arrive from background decodes; printing earlier
        // would find cells without a drawable.
        Launch.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < grid.getChildCount(); i++) {
                    if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                        return false;
                    }
                }
                return true;
            }
        });
        // The photo index is read by each cell's adapter position, not by its child index.
        String[] photos = activity.getResources().getStringArray(R.array.Gallery215726_photo_index_files);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView cell = (ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail);
            // The cast holds because ThumbnailTask delivers thumbnails as BitmapDrawables.
            Bitmap bitmap = ((BitmapDrawable) cell.getDrawable()).getBitmap();
            // Masking with 0xFFFFFF drops the alpha byte, so %06X prints only the six RGB hex
            // digits; for example, opaque pure green prints as #00FF00.
            System.out.println(String.format("Photo %d: %s, cell %dx%d, thumbnail %dx%d, colour #%06X", i + 1,
                    photos[grid.getChildAdapterPosition(grid.getChildAt(i))], cell.getWidth(), cell.getHeight(),
                    bitmap.getWidth(), bitmap.getHeight(), bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF));
        }
    }
}
