/*
 * Drives the launched app in Robolectric as a user would. It covers the thumbnail grid and its
 * stored layout setting, a tap into the detail screen, and the long-press menu's Share and Set as
 * wallpaper entries. Those include the storage permission request, the rationale dialog, the copy
 * in Pictures, and setting the wallpaper directly or through the system picker. Each test starts
 * from gallery(), the static helpers read assets and copies so results can be compared byte for
 * byte, and denyThenGrant expects a permission request to have been made already.
 */
package com.garrevik.app.beautiful.life.quotes.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * The storage permission that the set-as-wallpaper path requests, with request code 2.
     */
    static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads to the end in 4 KB chunks and closes the stream, so callers can pass in a freshly
     * opened one.
     */
    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static byte[] asset(int index) throws IOException {
        // The index is zero-based, like grid positions: asset(1) reads quote2.jpg, the photo in
        // cell 1.
        return read(RuntimeEnvironment.getApplication().getAssets().open("Gallery215726/gallery_0/quote" + (index + 1) + ".jpg"));
    }

    static File wallpaperFile(String name) {
        // The folder under the public Pictures directory where set-as-wallpaper writes its copies.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Beautiful Life Quote Wallpaper/" + name);
    }

    /** Long-presses the view and picks the context menu entry with that title, as a user would. */
    static void chooseFromContextMenu(View view, String title) {
        assertTrue(view.performLongClick());
        // The long press shows the context menu as a platform AlertDialog whose list holds the
        // MenuItems.
        ListView list = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(((MenuItem) list.getItemAtPosition(i)).getTitle().toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
                // The main looper is idled so that work posted by the menu choice has run before
                // the caller checks anything.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    Activity gallery() throws Exception {
        return Launch.app().get();
    }

    View cell(Activity activity, int position) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        // This returns null, and so throws a NullPointerException, for a position that is not laid
        // out; the three photos all fit on the screen.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void startsOnThePhotoGridWithACellPerPhoto() throws Exception {
        Activity activity = gallery();
        assertTrue(activity instanceof Gallery215726);
        assertEquals("Beautiful Life Quotes", ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString());
        // Three photos give three children.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recycler)).getChildCount());
    }

    @Test
    public void gridShowsSquareCellsWithThumbnailsThatAreCached() throws Exception {
        Activity activity = gallery();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        // Robolectric's screen is 320 x 470: a third of 320 gives 3.01 columns, rounded up to 4 of 80.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The spacing decoration leaves 4 dp (4 px here) around each cell.
        assertEquals(4, grid.getLayoutManager().getLeftDecorationWidth(cell(activity, 0)));
        // The bottom has the same inset, since the decoration insets every side.
        assertEquals(4, grid.getLayoutManager().getBottomDecorationHeight(cell(activity, 0)));
        // Each cell waits for its background decode before its drawable is checked.
        for (int i = 0; i < 3; i++) {
            final ImageView thumbnail = (ImageView) cell(activity, i).findViewById(R.id.thumbnail);
            assertEquals(80, thumbnail.getLayoutParams().width);
            assertEquals(80, thumbnail.getLayoutParams().height);
            Launch.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return thumbnail.getDrawable() != null;
                }
            });
            // ThumbnailTask clears the tag once it has shown its result.
            assertNull(thumbnail.getTag());
            // Decoded at thumbnail size: 240 x 400 halved once keeps the short side above 80.
            assertEquals(120, thumbnail.getDrawable().getIntrinsicWidth());
        }
        // Rebinding cell 0 after clearing its drawable must take the cached object at once, start
        // no task and leave no tag.
        ImageView first = (ImageView) cell(activity, 0).findViewById(R.id.thumbnail);
        Object cached = first.getDrawable();
        first.setImageDrawable(null);
        grid.getAdapter().onBindViewHolder(grid.findViewHolderForAdapterPosition(0), 0);
        assertSame(cached, first.getDrawable());
        assertNull(first.getTag());
    }

    @Test
    public void storedListSettingShowsOneColumnWithoutSpacing() throws Exception {
        // Stored with commit before launch, because the layout is read when the gallery is
        // created.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(GridSettings.KEY, 0).commit();
        RecyclerView grid = (RecyclerView) gallery().findViewById(R.id.recycler);
        // LinearLayoutManager is the superclass of GridLayoutManager, hence the second check.
        assertTrue(grid.getLayoutManager() instanceof LinearLayoutManager && !(grid.getLayoutManager() instanceof GridLayoutManager));
        // The list gets no spacing decoration.
        assertEquals(0, grid.getLayoutManager().getLeftDecorationWidth(grid.getChildAt(0)));
    }

    @Test
    public void tapOpensTheDetailScreenAtThatPhoto() throws Exception {
        Activity activity = gallery();
        // Cell 2 must start the detail screen at position 2 with CLEAR_TOP set.
        cell(activity, 2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery215726_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("index_position", -1));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void longPressShareSendsTheAssetThroughFileAssetProvider() throws Exception {
        Activity activity = gallery();
        chooseFromContextMenu(cell(activity, 1), "Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The URI's path repeats the asset path after the provider's authority.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.garrevik.app.beautiful.life.quotes.wallpapers.provider.FileAssetProvider/Gallery215726/gallery_0/quote2.jpg", stream.toString());
        // Reading through the provider yields exactly the asset's bytes.
        assertArrayEquals(asset(1), read(app.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void setAsWallpaperAsksForStoragePermissionFirst() throws Exception {
        shadowOf(app).denyPermissions(PERMISSION);
        Activity activity = gallery();
        chooseFromContextMenu(cell(activity, 1), "Set as wallpaper");
        // With the permission denied beforehand, the menu entry requests it with code 2 instead of
        // copying.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(PERMISSION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Photo 1 is the one that was long-pressed, so the grant must copy that photo.
        denyThenGrant(activity, 1);
    }

    /** After a permission request: a denial does nothing; a grant goes on with that photo. */
    static void denyThenGrant(Activity activity, int photo) throws IOException {
        // Drained first, so the null check below sees only what the denial started.
        shadowOf(activity).getNextStartedActivity(); // the system's permission screen
        // A denial must start nothing and write no copy.
        activity.onRequestPermissionsResult(2, new String[] {PERMISSION}, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(wallpaperFile("wallpaper.jpg").exists());

        // The grant resumes with the remembered photo: its bytes land in wallpaper.jpg, and the
        // chooser opens.
        activity.onRequestPermissionsResult(2, new String[] {PERMISSION}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(asset(photo), read(new FileInputStream(wallpaperFile("wallpaper.jpg"))));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void rationaleDialogRequestsThePermissionOnlyFromItsPositiveButton() throws Exception {
        shadowOf(app).denyPermissions(PERMISSION);
        // With the rationale flag set, the menu entry shows an explanation dialog before any
        // request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
        Activity activity = gallery();
        chooseFromContextMenu(cell(activity, 0), "Set as wallpaper");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button dismisses without requesting; idling lets the click's posted work
        // run.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // A second try opens a new dialog, and only its positive button makes the request.
        chooseFromContextMenu(cell(activity, 0), "Set as wallpaper");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void setAsWallpaperCopiesThePhotoAndOpensTheSetAsChooser() throws Exception {
        shadowOf(app).grantPermissions(PERMISSION);
        Activity activity = gallery();
        chooseFromContextMenu(cell(activity, 2), "Set as wallpaper");
        File copy = wallpaperFile("wallpaper.jpg");
        assertArrayEquals(asset(2), read(new FileInputStream(copy)));
        // The last broadcast asks the media scanner to index the copy by its path.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(copy.getAbsolutePath(), scan.getData().getPath());
        // No MediaStore record yet: one is inserted for the copy.
        assertEquals(copy.getAbsolutePath(), shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        // The chooser wraps an ATTACH_DATA intent whose data is a MediaStore image URI.
        Intent attach = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));

        // A second copy gets a new name; a record that exists is used as it is.
        shadowOf(app.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public int getInt(int column) {
                return 42;
            }

            @Override
            public void close() {
            }
        });
        chooseFromContextMenu(cell(activity, 2), "Set as wallpaper");
        assertArrayEquals(asset(2), read(new FileInputStream(wallpaperFile("wallpaper1.jpg"))));
        attach = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The attached URI is the images URI plus the cursor's id 42.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/42", attach.getData().toString());
    }

    /** Gives the device a system wallpaper picker. */
    static void addWallpaperPicker() {
        // Registers a resolution for ACTION_SET_WALLPAPER, so hasChooserFallback finds a picker.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "android";
        picker.activityInfo.name = "WallpaperPicker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
    }

    @Test
    public void withNoTakerThePhotoIsSetDirectlyOrThroughThePicker() throws Exception {
        shadowOf(app).grantPermissions(PERMISSION);
        // checkActivities makes a start that nothing resolves throw, as on a device, so the
        // chooser finds no taker.
        shadowOf(app).checkActivities(true);
        Activity activity = gallery();
        chooseFromContextMenu(cell(activity, 1), "Set as wallpaper");
        // Without a picker, the photo goes straight to WallpaperManager, and the shadow keeps the
        // bitmap under FLAG_SYSTEM.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        int pixel = wallpaper.getPixel(10, 10); // the green photo
        assertTrue(Color.green(pixel) > 0x70 && Color.red(pixel) < 0x40 && Color.blue(pixel) < 0x40);
        // The success toast waits for the next wallpaper-changed broadcast, and shows once.
        assertEquals(0, ShadowToast.shownToastCount());
        // The broadcast is sent twice and idled each time, so a second toast would show if the
        // first broadcast didn't end the wait.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());

        // Once a picker exists, the next set-as-wallpaper starts the picker instead of setting the
        // wallpaper itself.
        addWallpaperPicker();
        chooseFromContextMenu(cell(activity, 0), "Set as wallpaper");
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Implements(WallpaperManager.class)
    public static class RefusingWallpaperManager extends ShadowWallpaperManager {
        @Implementation
        @Override
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
            // T is taken as RuntimeException, so the checked IOException needs no throws clause
            // here; raise never returns, and its int only satisfies the return statement.
            return RefusingWallpaperManager.<RuntimeException>raise(new IOException("refused"));
        }

        /** Throws the IOException that WallpaperManager.setStream declares, past the shadow's signature. */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> int raise(Throwable e) throws T {
            throw (T) e;
        }
    }

    /**
     * Installs RefusingWallpaperManager for this test only.
     */
    @Test
    @Config(shadows = RefusingWallpaperManager.class)
    public void aWallpaperThatCannotBeSetShowsTheFailureToast() throws Exception {
        shadowOf(app).grantPermissions(PERMISSION);
        shadowOf(app).checkActivities(true);
        Activity activity = gallery();
        chooseFromContextMenu(cell(activity, 1), "Set as wallpaper");
        // The failure toast shows at once, without waiting for a broadcast.
        assertEquals("Failed to set wallpaper", ShadowToast.getTextOfLatestToast());
        // A later wallpaper-changed broadcast adds no success toast, so the count stays at 1.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
