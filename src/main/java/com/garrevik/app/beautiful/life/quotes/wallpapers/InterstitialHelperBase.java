/*
 * Keeps static state shared across the class: an audio item, a pending flag, a local broadcast
 * manager and a receiver. AudioServiceReceiver checks the broadcast's action and parses a
 * playback-state string extra into a PlaybackStates.PlaybackState constant by name. On Paused, if
 * an item is pending, it stores the intent's parcelable AudioItem and clears the flag.
 */
package com.garrevik.app.beautiful.life.quotes.wallpapers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase
{
    static AudioItem currentAudioItem;
    static boolean itemPending;
    static android.support.v4.content.LocalBroadcastManager broadcastManager;
    static AudioServiceReceiver audioServiceReceiver;

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null && "".equals(intent.getAction())) {
                final String stringExtra = intent.getStringExtra("");
                // valueOf throws when the extra is missing or names no constant.
                switch (PlaybackStates.PlaybackState.valueOf(stringExtra)) {
                    case Paused: {
                        // Only the first Paused broadcast after itemPending is raised stores an
                        // item, because the flag is cleared right after.
                        if (InterstitialHelperBase.itemPending) {
                            InterstitialHelperBase.currentAudioItem = (AudioItem)intent.getParcelableExtra("");
                            InterstitialHelperBase.itemPending = false;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
