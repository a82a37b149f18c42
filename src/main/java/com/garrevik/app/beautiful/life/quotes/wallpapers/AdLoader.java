/*
 * Shows the network's banner in a screen's ad area at once when the network is ready, and
 * otherwise remembers the screen. AndromoApplication calls onNetworkReady when the network starts,
 * and that calls each remembered screen back once so it can ask again.
 */
package com.garrevik.app.beautiful.life.quotes.wallpapers;

import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import adnetwork.AdNetwork;

/**
 * Puts the ad network's banner into a screen's ad area. A screen that asks before the network is
 * ready gets onDelayedAdLoad() once it is.
 */
public final class AdLoader {

    /**
     * Weak references let a screen that closes while waiting be collected. A screen that asks
     * twice is listed twice and is called back twice.
     */
    private static final List<WeakReference<AndromoActivity>> waiting = new ArrayList<WeakReference<AndromoActivity>>();

    public static void loadAd(AndromoActivity activity, LinearLayout adArea, AdSettings.AdPlacement placement) {
        if (AdNetwork.isReady()) {
            adArea.removeAllViews();
            adArea.addView(AdNetwork.createBanner(activity));
        } else {
            waiting.add(new WeakReference<AndromoActivity>(activity));
        }
    }

    static void onNetworkReady() {
        // The list is copied and cleared first, so a screen that asks again from onDelayedAdLoad
        // adds to a fresh list, not to the one being walked.
        List<WeakReference<AndromoActivity>> screens = new ArrayList<WeakReference<AndromoActivity>>(waiting);
        waiting.clear();
        for (WeakReference<AndromoActivity> screen : screens) {
            AndromoActivity activity = screen.get();
            if (activity != null && !activity.isFinishing()) {
                activity.onDelayedAdLoad();
            }
        }
    }
}
