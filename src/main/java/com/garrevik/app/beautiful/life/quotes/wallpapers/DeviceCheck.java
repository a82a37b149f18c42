/*
 * Answers wallpaper questions through the WallpaperManager of AndromoApplication's instance, so
 * neither method may run before the application's onCreate.
 */
package com.garrevik.app.beautiful.life.quotes.wallpapers;

import android.app.WallpaperManager;
import android.os.Build;

/** What the device's WallpaperManager allows, asked through the running app. */
public final class DeviceCheck {

    public static boolean isRestricted() {
        // Below API 24, where isSetWallpaperAllowed does not exist, the device counts as
        // unrestricted; likewise, below API 23 wallpaper counts as supported.
        return Build.VERSION.SDK_INT >= 24 && !wallpaperManager().isSetWallpaperAllowed();
    }

    public static boolean isWallpaperUnsupported() {
        return Build.VERSION.SDK_INT >= 23 && !wallpaperManager().isWallpaperSupported();
    }

    private static WallpaperManager wallpaperManager() {
        return WallpaperManager.getInstance(AndromoApplication.getInstance());
    }
}
