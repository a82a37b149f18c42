/*
 * Robolectric tests of single parts of the app: the provider that serves bundled gallery photos
 * from assets, Glide's decode config, the banner area, the grid's cleanup on destroy and the audio
 * receiver held in InterstitialHelperBase's static fields. The provider is reached only through
 * the ContentResolver. The screen tests reuse Launch and PagerTest to open screens as a user
 * would.
 */
package com.garrevik.app.beautiful.life.quotes.wallpapers;

import static com.garrevik.app.beautiful.life.quotes.wallpapers.GalleryTest.asset;
import static com.garrevik.app.beautiful.life.quotes.wallpapers.GalleryTest.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileNotFoundException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    /**
     * URI prefix for the FileAssetProvider authority and the gallery_0 asset folder. A file name
     * is appended, as with quote3.jpg, whose bytes equal asset(2).
     */
    static final String ASSETS = "content://com.garrevik.app.beautiful.life.quotes.wallpapers.provider.FileAssetProvider/Gallery215726/gallery_0/";
    final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void fileAssetProviderServesTheBundledPhotos() throws Exception {
        Uri photo = Uri.parse(ASSETS + "quote3.jpg");
        assertEquals("image/jpeg", resolver.getType(photo));
        assertArrayEquals(asset(2), read(resolver.openAssetFileDescriptor(photo, "r").createInputStream()));
        assertArrayEquals(asset(2), read(resolver.openTypedAssetFileDescriptor(photo, "image/*", null).createInputStream()));

        // A query yields one row describing the file: its name, byte length and JPEG type, plus a
        // DATA column holding just the name, not a path.
        Cursor row = resolver.query(photo, null, null, null, null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("quote3.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(asset(2).length, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", row.getString(row.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE)));
        assertEquals("quote3.jpg", row.getString(row.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));

        // The provider is read-only: insert gives null, and delete and update change zero rows,
        // while reading still works.
        assertNull(resolver.insert(photo, new ContentValues()));
        assertEquals(0, resolver.delete(photo, null, null));
        assertEquals(0, resolver.update(photo, new ContentValues(), null, null));
        assertArrayEquals(asset(2), read(resolver.openInputStream(photo)));
    }

    @Test
    public void fileAssetProviderReportsAMissingPhoto() throws Exception {
        Uri missing = Uri.parse(ASSETS + "none.jpg");
        try {
            // A missing asset surfaces as FileNotFoundException naming the full URI, for both
            // descriptor calls.
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open file " + missing, e.getMessage());
        }
        try {
            resolver.openTypedAssetFileDescriptor(missing, "image/*", null);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open file " + missing, e.getMessage());
        }
        // The query still answers with one row and the display name, but has no SIZE column at
        // all, so the index is -1.
        Cursor row = resolver.query(missing, null, null, null, null);
        assertEquals(1, row.getCount());
        assertEquals(-1, row.getColumnIndex(OpenableColumns.SIZE));
        row.moveToFirst();
        assertEquals("none.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
    }

    @Test
    public void glideDecodesThePagesPhotosAsArgb8888() throws Exception {
        Gallery215726_Content activity = PagerTest.open(0).get();
        // Decoding must keep full ARGB_8888 colour rather than a lower-colour format.
        assertEquals(Bitmap.Config.ARGB_8888, PagerTest.photo(activity, 0).getConfig());
    }

    static String ad(Activity activity) {
        ViewGroup area = (ViewGroup) activity.findViewById(R.id.contentAdLayout);
        // Gives the banner's text when the ad area holds exactly one child, else null; reading it
        // assumes that child is a TextView.
        return area.getChildCount() == 1 ? ((TextView) area.getChildAt(0)).getText().toString() : null;
    }

    @Test
    public void eachScreenShowsTheBannerOnceTheAdNetworkIsReady() throws Exception {
        Activity gallery = Launch.app().get();
        // Right after launch the ad area is empty.
        assertNull(ad(gallery));
        // One second of idling runs delayed tasks, such as the readiness callback that
        // AdNetwork.start posts half a second out, after which the banner shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Ad", ad(gallery));
        // A detail screen opened after that shows the banner with no further idling.
        assertEquals("Ad", ad(PagerTest.open(0).get()));
    }

    @Test
    public void gridDropsItsAdapterWhenTheScreenIsDestroyed() throws Exception {
        ActivityController<? extends Activity> controller = Launch.app();
        RecyclerView grid = (RecyclerView) controller.get().findViewById(R.id.recycler);
        assertTrue(grid.getAdapter() != null);
        // The grid is held from before destruction, so its adapter can still be checked once the
        // screen has gone through pause, stop and destroy.
        controller.pause().stop().destroy();
        assertNull(grid.getAdapter());
    }

    @Test
    public void audioReceiverTakesOnlyTheFirstPausedBroadcastWhileAnItemIsPending() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // The static manager and receiver are set by hand, so the receiver under test is the one
        // registered on the app's local manager.
        InterstitialHelperBase.broadcastManager = manager;
        InterstitialHelperBase.audioServiceReceiver = new InterstitialHelperBase.AudioServiceReceiver();
        manager.registerReceiver(InterstitialHelperBase.audioServiceReceiver, new IntentFilter(""));
        // A fresh item serves as a marker: assertSame shows whether the receiver replaced it.
        AudioItem before = new AudioItem();

        // Another state changes nothing.
        InterstitialHelperBase.itemPending = true;
        InterstitialHelperBase.currentAudioItem = before;
        // sendBroadcastSync delivers on this thread before returning, so the state can be checked
        // right after.
        manager.sendBroadcastSync(new Intent("").putExtra("", "Playing"));
        assertTrue(InterstitialHelperBase.itemPending);
        assertSame(before, InterstitialHelperBase.currentAudioItem);

        // The first Paused stores what the intent carries under the item name: the one extra that
        // the hidden names leave is the state, which is no AudioItem.
        manager.sendBroadcastSync(new Intent("").putExtra("", "Paused"));
        // The first Paused clears the pending flag and leaves currentAudioItem null.
        assertFalse(InterstitialHelperBase.itemPending);
        assertNull(InterstitialHelperBase.currentAudioItem);

        // A later one changes nothing.
        InterstitialHelperBase.currentAudioItem = before;
        // With the flag now false, a further Paused leaves the restored item alone.
        manager.sendBroadcastSync(new Intent("").putExtra("", "Paused"));
        assertSame(before, InterstitialHelperBase.currentAudioItem);
        // Unregistering keeps the receiver from staying on the shared manager.
        manager.unregisterReceiver(InterstitialHelperBase.audioServiceReceiver);
    }
}
