/*
 * Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class in its methods, and
 * android-all 15 lacks it: this empty class lets the shadow load at sdk=35, so WallpaperManager
 * works in the tests.
 */
package android.app.wallpaper;

/**
 * Declares no members, since the shadow needs only the class to resolve.
 */
public final class WallpaperDescription {
}
