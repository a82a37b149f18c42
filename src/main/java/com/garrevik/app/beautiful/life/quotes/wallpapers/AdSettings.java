/*
 * Holds the AdPlacement values that a screen passes to AdLoader.loadAd.
 */
package com.garrevik.app.beautiful.life.quotes.wallpapers;

public final class AdSettings {
    /** Where on a screen an ad goes. */
    public enum AdPlacement {
        CONTENT
    }
}
