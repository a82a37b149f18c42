/*
 * Starts the intent from the given activity as it is, adding no flags or extras.
 */
package com.garrevik.app.beautiful.life.quotes.wallpapers;

import android.app.Activity;
import android.content.Intent;

/** Starts the screens that a screen opens. */
public final class ActivityLauncher {
    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
