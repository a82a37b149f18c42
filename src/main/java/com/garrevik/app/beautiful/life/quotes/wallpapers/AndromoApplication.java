/*
 * Records the running Application for static callers such as DeviceCheck and WallpaperSupport. It
 * also starts the ad network with a callback that releases the screens AdLoader kept waiting.
 */
package com.garrevik.app.beautiful.life.quotes.wallpapers;

import android.app.Application;

import adnetwork.AdNetwork;

/**
 * The app's Application: keeps the running instance and its thumbnail loader, and starts the ad
 * network.
 */
public class AndromoApplication extends Application {

    private static AndromoApplication instance;
    ThumbnailLoader thumbnailLoader;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the network starts; getInstance returns null until this line runs.
        instance = this;
        AdNetwork.start(this, new Runnable() {
            @Override
            public void run() {
                AdLoader.onNetworkReady();
            }
        });
    }
}
