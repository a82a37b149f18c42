/*
 * Always prefers the "set as" chooser. The fallback is the system wallpaper picker, looked up
 * through the package manager of AndromoApplication's instance.
 */
package com.garrevik.app.beautiful.life.quotes.wallpapers;

import android.app.Activity;
import android.content.Intent;

/** How a photo becomes the wallpaper: the "set as" chooser, or the system picker when none takes it. */
public final class WallpaperSupport {

    public static boolean prefersChooser() {
        return true;
    }

    public static boolean hasChooserFallback() {
        return pickerIntent().resolveActivity(AndromoApplication.getInstance().getPackageManager()) != null;
    }

    /**
     * Call this only after hasChooserFallback returned true, since starting an intent that no
     * activity matches throws.
     */
    public static void showChooserFallback(Activity activity) {
        activity.startActivity(pickerIntent());
    }

    private static Intent pickerIntent() {
        return new Intent(Intent.ACTION_SET_WALLPAPER);
    }
}
