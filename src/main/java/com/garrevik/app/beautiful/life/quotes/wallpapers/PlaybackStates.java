/*
 * Holds the four playback states that an audio player can report.
 */
package com.garrevik.app.beautiful.life.quotes.wallpapers;

public final class PlaybackStates {
    public enum PlaybackState {
        Stopped, Preparing, Playing, Paused
    }
}
