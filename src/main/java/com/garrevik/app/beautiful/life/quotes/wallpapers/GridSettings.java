/*
 * Reads the gallery layout choice from the default shared preferences. A missing key reads as 1,
 * so a fresh install shows the grid.
 */
package com.garrevik.app.beautiful.life.quotes.wallpapers;

import android.content.Context;
import android.preference.PreferenceManager;

/** The gallery's layout setting: 1 shows the grid, any other value a single-column list. */
public final class GridSettings {

    static final String KEY = "gallery_layout";

    public static int read(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY, 1);
    }
}
