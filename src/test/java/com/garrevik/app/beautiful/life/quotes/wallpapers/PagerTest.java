/*
 * Robolectric tests of the detail screen, Gallery215726_Content, reached as a user reaches it: the
 * gallery is launched, a grid cell is clicked, and the activity intent that click recorded builds
 * the detail screen. The static helpers walk from the pager adapter to a page fragment and its
 * views. They wait through Launch.idleUntil for Glide's asynchronous load, and PartsTest reuses
 * them. The tests check the starting page, Up navigation, the toolbar menu, the wallpaper and
 * share paths, and caption state.
 */
package com.garrevik.app.beautiful.life.quotes.wallpapers;

import static com.garrevik.app.beautiful.life.quotes.wallpapers.GalleryTest.PERMISSION;
import static com.garrevik.app.beautiful.life.quotes.wallpapers.GalleryTest.asset;
import static com.garrevik.app.beautiful.life.quotes.wallpapers.GalleryTest.chooseFromContextMenu;
import static com.garrevik.app.beautiful.life.quotes.wallpapers.GalleryTest.read;
import static com.garrevik.app.beautiful.life.quotes.wallpapers.GalleryTest.wallpaperFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PagerTest {

    /**
     * The Robolectric application, used to grant or deny permissions, reach the content resolver
     * and files directory, and send broadcasts.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** Opens the detail screen as a tap on that cell of the gallery does. */
    static ActivityController<Gallery215726_Content> open(int position) throws Exception {
        // Launch.app() gives a fresh, visible gallery, so the grid has laid out its holders. A
        // position with no holder would fail with NullPointerException on itemView.
        Activity gallery = Launch.app().get();
        ((android.support.v7.widget.RecyclerView) gallery.findViewById(R.id.recycler))
                .findViewHolderForAdapterPosition(position).itemView.performClick();
        // Robolectric records the click's startActivity instead of running it. The recorded
        // intent, with the position it carries, builds the detail screen, and the controller is
        // returned so a test can recreate it.
        return Robolectric.buildActivity(Gallery215726_Content.class, shadowOf(gallery).getNextStartedActivity()).setup();
    }

    /**
     * Reads the fragment held for a position in the adapter's fragmentRefs. Only pages the pager
     * has created are there, so the tests read the current page and its neighbour.
     */
    static PhotoViewerFragment page(Gallery215726_Content activity, int position) {
        return (PhotoViewerFragment) activity.pagerAdapter.fragmentRefs.get(position).get();
    }

    /**
     * The caption view of that page; its visibility is how the tests see the caption state.
     */
    static View caption(Gallery215726_Content activity, int position) {
        return page(activity, position).getView().findViewById(R.id.caption);
    }

    /** The photo that Glide put on the page, once the main looper has run. */
    static Bitmap photo(Gallery215726_Content activity, int position) throws Exception {
        // Glide decodes off the main thread and sets the drawable through the main looper, so the
        // view is polled rather than read at once.
        final ImageView view = (ImageView) page(activity, position).getView().findViewById(R.id.photo);
        Launch.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A placeholder, or any drawable other than Glide's bitmap drawable, counts as not
                // loaded yet.
                return glideDrawable(view.getDrawable()) != null;
            }
        });
        return glideDrawable(view.getDrawable()).getBitmap();
    }

    /**
     * Takes the second, incoming layer of a cross-fade and returns it only when it is Glide's
     * bitmap drawable. Anything else gives null, which keeps photo() waiting.
     */
    static GlideBitmapDrawable glideDrawable(Drawable drawable) {
        if (drawable instanceof TransitionDrawable) {
            // Glide cross-fades from the cached thumbnail.
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        return drawable instanceof GlideBitmapDrawable ? (GlideBitmapDrawable) drawable : null;
    }

    @Test
    public void opensOnTheTappedPhotoAndSwipesToOthers() throws Exception {
        // Clicking cell 2 must land the pager on item 2, not on the first page.
        Gallery215726_Content activity = open(2).get();
        assertEquals(2, activity.pager.getCurrentItem());
        Bitmap photo = photo(activity, 2);
        assertTrue(photo.getWidth() > 120); // the photo fitted to the page, not the 120 px thumbnail
        int pixel = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2); // the blue photo
        // A blue channel above 0x90 with red below 0x40 at the centre shows that page 2 holds its
        // own photo, not a neighbour's.
        assertTrue(Color.blue(pixel) > 0x90 && Color.red(pixel) < 0x40);
        assertEquals("Blue", ((android.widget.TextView) page(activity, 2).getView().findViewById(R.id.title)).getText().toString());
        // Captions start hidden.
        assertEquals(View.GONE, caption(activity, 2).getVisibility());

        // A page out of step with the caption state is put right when the pager scrolls over it.
        page(activity, 1).showCaption(true, false);
        // The switch is made without smooth scrolling, and the idle runs the page change, so page
        // 1 has been brought back to hidden captions before the check.
        activity.pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals(View.GONE, caption(activity, 1).getVisibility());
        // Page 1 also gets the full-size photo, not the thumbnail.
        assertTrue(photo(activity, 1).getWidth() > 120);

        // An intent with no position extra opens the pager on item 0.
        Intent noPosition = new Intent(app, Gallery215726_Content.class);
        assertEquals(0, Robolectric.buildActivity(Gallery215726_Content.class, noPosition).setup().get().pager.getCurrentItem());
    }

    @Test
    public void upReturnsToTheGalleryWhichHasNoUp() throws Exception {
        Gallery215726_Content activity = open(0).get();
        ActionBar bar = activity.getSupportActionBar();
        // The detail screen's bar shows the app title and an Up arrow.
        assertEquals("Beautiful Life Quotes", bar.getTitle().toString());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Pressing home is expected to start the gallery with CLEAR_TOP, which brings back the
        // gallery already in the task instead of stacking a new one, and to finish the detail
        // screen.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery215726.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());

        // The gallery is the top screen, so its bar must not show Up.
        assertFalse((((Gallery215726) Launch.app().get()).getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void optionsMenuHasShareAsAnActionAndWallpaperButNoCaptions() throws Exception {
        Gallery215726_Content activity = open(0).get();
        // The menu is read from the toolbar itself, where the items are shown.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        MenuItemImpl share = (MenuItemImpl) menu.findItem(R.id.share);
        // requiresActionButton holds only for an item set to always show as an action, so share
        // must sit on the bar with its icon, not in the overflow.
        assertTrue(share.requiresActionButton());
        assertNotNull(share.getIcon());
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        // clickMenuItem hands an id straight to the activity without looking it up in a menu. That
        // is how the caption test reaches the captions toggle that this menu lacks.
        assertNull(menu.findItem(R.id.captions));
    }

    @Test
    public void setAsWallpaperAsksForStoragePermissionFirst() throws Exception {
        // With the permission denied and a rationale due, the wallpaper item is expected to
        // explain itself in a dialog before asking.
        shadowOf(app).denyPermissions(PERMISSION);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
        Gallery215726_Content activity = open(1).get();
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling the dialog must lead to no permission request at all.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting it requests the permission with request code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        GalleryTest.denyThenGrant(activity, 1);
    }

    @Test
    public void setAsWallpaperFromMenuAndLongPressOpensTheSetAsChooser() throws Exception {
        // With the permission granted, the item goes ahead without any dialog.
        shadowOf(app).grantPermissions(PERMISSION);
        Gallery215726_Content activity = open(2).get();
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        // The first copy is expected as wallpaper.jpg, byte for byte the bundled photo of position
        // 2, and registered in MediaStore by its absolute path.
        File copy = wallpaperFile("wallpaper.jpg");
        assertArrayEquals(asset(2), read(new FileInputStream(copy)));
        assertEquals(copy.getAbsolutePath(), shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        // The started chooser wraps an ATTACH_DATA intent whose data is a MediaStore image row
        // URI.
        Intent attach = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));

        // A second request, from the photo's long-press menu, writes the next name,
        // wallpaper1.jpg, so each request gets its own file.
        chooseFromContextMenu(page(activity, 2).getView().findViewById(R.id.photo), "Set as wallpaper");
        assertArrayEquals(asset(2), read(new FileInputStream(wallpaperFile("wallpaper1.jpg"))));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withNoTakerTheWallpaperIsSetDirectlyOrThroughThePicker() throws Exception {
        shadowOf(app).grantPermissions(PERMISSION);
        // checkActivities makes intents that no activity resolves find no taker. With none for Set
        // as, the wallpaper is expected to be set directly through WallpaperManager.
        shadowOf(app).checkActivities(true);
        Gallery215726_Content activity = open(0).get();
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        // Position 0 is the red photo, and the system wallpaper bitmap must carry it.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        int pixel = wallpaper.getPixel(10, 10); // the red photo
        assertTrue(Color.red(pixel) > 0x90 && Color.green(pixel) < 0x40);
        // No toast yet: success is expected only after the system's WALLPAPER_CHANGED broadcast,
        // which the test sends by hand and then idles so the receiver runs.
        assertEquals(0, ShadowToast.shownToastCount());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());

        // Once GalleryTest.addWallpaperPicker has run, the same item is expected to start
        // SET_WALLPAPER instead of setting the wallpaper directly.
        GalleryTest.addWallpaperPicker();
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void shareFromMenuAndLongPressSendsACopyThroughFileProviderWrapper() throws Exception {
        Gallery215726_Content activity = open(1).get();
        shadowOf(activity).clickMenuItem(R.id.share);
        chooseFromContextMenu(page(activity, 1).getView().findViewById(R.id.photo), "Share");
        // Both shares, from the menu and from the long press, are queued in start order, so each
        // pass takes one and holds it to the same contract.
        for (int i = 0; i < 2; i++) {
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/*", send.getType());
            assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // The stream uses the app's own authority, the package name plus .provider. It names a
            // copy in the files directory called digits plus .jpg, whose bytes equal photo 1.
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
            assertTrue(stream.getLastPathSegment().matches("\\d+\\.jpg"));
            assertTrue(new File(app.getFilesDir(), stream.getLastPathSegment()).exists());
            assertArrayEquals(asset(1), read(app.getContentResolver().openInputStream(stream)));
        }
        // With no copy written (a file stands where the folder was), the menu's share starts nothing.
        File files = app.getFilesDir();
        // The directory is emptied first, since File.delete removes only an empty directory. A
        // plain file then takes its name, so no copy can be written.
        for (File copy : files.listFiles()) {
            copy.delete();
        }
        assertTrue(files.delete() && files.createNewFile());
        shadowOf(activity).clickMenuItem(R.id.share);
        // The failed copy must end the share with no chooser started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void captionStateIsKeptWhenTheScreenIsRecreated() throws Exception {
        // The controller is kept so the same screen can be recreated.
        ActivityController<Gallery215726_Content> controller = open(0);
        // The toggle shows captions on every created page, the current one and its neighbour.
        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, caption(controller.get(), 0).getVisibility());
        assertEquals(View.VISIBLE, caption(controller.get(), 1).getVisibility());

        // recreate tears the screen down and rebuilds it from saved state. The idle lets the pager
        // rebuild its pages before they are read.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, caption(controller.get(), 0).getVisibility());
        assertEquals(View.VISIBLE, caption(controller.get(), 1).getVisibility());
    }
}
