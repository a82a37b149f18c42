/*
 * Shows the gallery's bundled photos in a swipeable pager, one PhotoViewerFragment per page, and
 * lets the user set the current photo as wallpaper, share it or toggle captions from the options
 * and context menus. The photos are asset files listed in a string-array resource.
 * PhotoPagerAdapter builds the fragments and keeps weak references to the live ones, so page
 * events and the caption toggle can reach them. A wallpaper request goes through
 * checkStoragePermission, and only once write access is held does applyWallpaper run.
 * applyWallpaper either streams the asset straight into WallpaperManager, or copies it to the
 * pictures folder, registers the copy with MediaStore and opens a "set as" chooser.
 * wallpaperPending is raised before a direct set and is cleared by WallpaperChangedReceiver, which
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.garrevik.app.beautiful.life.quotes.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery215726_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance of this activity shares one checker; isParentReachable is its only
     * use here.
     */
    private static AndromoActivity.ParentChecker parentChecker;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Set to 2 by checkStoragePermission; onRequestPermissionsResult acts only on that same code.
     */
    private int permissionRequestCode;
    int selectedIndex;
    /**
     * When true, onCreate opens the pager at the "index_position" intent extra.
     */
    private boolean useIntentIndex;
    /**
     * False on devices that DeviceCheck reports as unsupported. In that case the wallpaper menu
     * entries are left out and applyWallpaper does nothing.
     */
    private boolean wallpaperEnabled;
    private boolean shareEnabled;
    /**
     * Fixed at false here, so onCreateOptionsMenu removes the captions item and a fresh start
     * shows no captions.
     */
    private boolean captionsAvailable;
    private final BroadcastReceiver wallpaperChangedReceiver;
    /**
     * Raised just before the wallpaper is set directly, so only a change this activity started
     * produces the success toast.
     */
    private boolean wallpaperPending;
    /**
     * The caption visibility applied to every page. onCreate and onRestoreInstanceState restore it
     * under "CaptionState", and onSaveInstanceState writes it back.
     */
    private boolean captionsShown;
    /**
     * Handed to each new page fragment by getItem; it is set in onCreate before the adapter
     * exists.
     */
    private ThumbnailLoader thumbnailLoader;

    static {
        Gallery215726_Content.parentChecker = new AndromoActivity.ParentChecker();
    }
    
    public Gallery215726_Content() {
        super();
        this.selectedIndex = -1;
        this.useIntentIndex = true;
        this.wallpaperEnabled = !DeviceCheck.isWallpaperUnsupported();
        this.shareEnabled = true;
        this.captionsAvailable = false;
        this.wallpaperChangedReceiver = new WallpaperChangedReceiver();
        this.wallpaperPending = false;
        // Only a starting value; onCreate replaces it from the saved bundle or from
        // captionsAvailable.
        this.captionsShown = this.captionsAvailable;
        this.thumbnailLoader = null;
    }

    // Copies the photo asset into the public pictures folder and returns the file URI of the copy.
    private Uri exportPhoto(final int n, final boolean isWallpaper) {
        // Empty when the index is out of range or its array entry is blank; in that case the
        // method returns null.
        final String photoAssetPath = this.getPhotoAssetPath(n);
        File file = null;
        if (photoAssetPath != "") {
            final Uri assetUri = Uri.parse(photoAssetPath);
            if (assetUri != null) {
                String lastPathSegment = assetUri.getLastPathSegment();
                // The extension keeps its dot, so "q1.jpg" gives ".jpg".
                String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                // A wallpaper copy is renamed to "wallpaper" and keeps the asset's extension, so
                // repeated exports become wallpaper.jpg, wallpaper1.jpg and so on.
                if (isWallpaper) {
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        lastPathSegment = "wallpaper";
                    }
                    else {
                        lastPathSegment = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    lastPathSegment = "image";
                    extension = ".jpg";
                }
                File directory;
                // From API 8 the public pictures directory comes from the platform; older releases
                // build the same path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= 8) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Beautiful Life Quote Wallpaper");
                }
                else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Beautiful Life Quote Wallpaper");
                }
                // The folder is created when it is absent, so buildUniqueFileUri can probe it.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String fileUri = directory.getAbsolutePath();
                if (fileUri != null) {
                    fileUri = buildUniqueFileUri(fileUri, lastPathSegment, extension);
                }
                Uri uri;
                if (fileUri != null) {
                    uri = Uri.parse(fileUri);
                    // The File comes from the URI's path, so the copy is written to exactly the
                    // location the returned URI names.
                    if (uri != null) {
                        file = new File(uri.getPath());
                    }
                }
                else {
                    uri = null;
                }
                if (file != null) {
                    try {
                        // openFd only works on assets stored uncompressed. For other assets it
                        // throws an IOException, which is caught below.
                        copyAssetToFile(this.getResources().getAssets().openFd(photoAssetPath), file);
                        // The media scan broadcast makes the new file visible to gallery apps and
                        // to the MediaStore lookup that follows.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                return uri;
            }
        }
        return null;
    }
    
    /**
     * Looks up the image row whose DATA column equals the file's absolute path and returns its
     * content URI, for example .../images/media/42 for id 42. If there is no row but the file
     * exists, it inserts a row holding just the path and returns the new URI. Otherwise it returns
     * null.
     */
    private static Uri getMediaStoreUri(final Context context, final File file) {
        final String absolutePath = file.getAbsolutePath();
        final Cursor query = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { absolutePath }, null);
        if (query != null && query.moveToFirst()) {
            final int id = query.getInt(query.getColumnIndex(MediaStore.Images.Media._ID));
            // The cursor is closed on both the found and not-found paths before the method
            // returns.
            query.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (query != null) {
            query.close();
        }
        if (file.exists()) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DATA, absolutePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
        return null;
    }
    
    private static String buildUniqueFileUri(final String folder, final String baseName, final String extension) {
        int n = 0;
        String fileName = baseName + extension;
        File file = new File(folder, fileName);
        while (file.exists()) {
            fileName = baseName + ++n + extension;
            file = new File(folder, fileName);
        }
        return "file://" + folder + File.separator + fileName;
    }
    
    private void checkStoragePermission() {
        this.permissionRequestCode = 2;
        // When the permission is already held, the wallpaper is applied right away.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the system asks for a rationale, an explanation dialog is shown first and its
            // OK button makes the request. Otherwise the permission is requested at once. Either
            // way the result arrives in onRequestPermissionsResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.showPermissionDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        // Any other button closes the dialog without requesting the permission.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery215726_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Gallery215726_Content.this.permissionRequestCode);
                        }
                    }
                });
            }
            else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, this.permissionRequestCode);
            }
        }
        else {
            this.applyWallpaper(this.pager.getCurrentItem());
        }
    }
    
    /**
     * Indexes outside the adapter are ignored, which covers n + 1 on the last page.
     * instantiateItem returns the fragment already held for that position or builds one. fromToggle
     * is true only from the captions menu toggle.
     */
    private void refreshPhotoFragment(final int n, final boolean show, final boolean fromToggle) {
        if (n >= 0 && n < this.pagerAdapter.getCount()) {
            final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, n);
            if (photoViewerFragment != null) {
                photoViewerFragment.showCaption(show, fromToggle);
            }
        }
    }

    /**
     * Copies the asset in 8 KB chunks. Both streams are closed in the finally block, and any
     * IOException is logged and then rethrown to exportPhoto.
     */
    private static void copyAssetToFile(final AssetFileDescriptor descriptor, final File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            final byte[] buffer = new byte[8192];
            in = new BufferedInputStream(descriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    private void showPermissionDialog(final String message, final DialogInterface.OnClickListener listener) {
        // OK and Cancel share one listener, so the listener tells them apart by the which
        // argument.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /**
     * Copies the asset into the app's private files folder, names the copy with the current time
     * in milliseconds plus the asset's extension, and exposes it through FileProvider under the
     * authority package name + ".provider". The send intent carries that URI with read access
     * granted. Any failure returns null, so callers start nothing.
     */
    private Intent createShareIntent(final int n) {
        if (this.shareEnabled) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            final String photoAssetPath = this.getPhotoAssetPath(n);
            if (photoAssetPath != "") {
                final String extension = photoAssetPath.substring(photoAssetPath.lastIndexOf("."));
                final String fileName = System.currentTimeMillis() + extension;
                final File file = new File(this.getFilesDir(), fileName);
                try {
                    final InputStream in = this.getAssets().open(photoAssetPath);
                    final byte[] buffer = new byte[1024];
                    final FileOutputStream out = new FileOutputStream(file);
                    while (true) {
                        final int read = in.read(buffer, 0, 1024);
                        // A read of zero or -1 ends the copy.
                        if (read <= 0) {
                            break;
                        }
                        out.write(buffer, 0, read);
                    }
                    out.close();
                    in.close();
                    final Uri uri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    return intent;
                }
                catch (Exception ex) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a chooser titled share_using; a null intent passes through as
     * null.
     */
    private Intent createShareChooser(final int n) {
        if (this.shareEnabled) {
            final Intent intent = this.createShareIntent(n);
            if (intent != null) {
                return Intent.createChooser(intent, this.getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Maps a page index to its asset path. For example, the entry "q3.jpg" at index 2 gives
     * "Gallery215726/gallery_0/q3.jpg".
     */
    private String getPhotoAssetPath(final int n) {
        final String[] stringArray = this.getResources().getStringArray(R.array.Gallery215726_photo_files);
        if (n >= 0 && n < stringArray.length && !"".equals(stringArray[n])) {
            return "Gallery215726/gallery_0/" + stringArray[n];
        }
        return "";
    }

    private void applyWallpaper(final int n) {
        if (this.wallpaperEnabled) {
            // Below API 9, unless WallpaperSupport prefers the chooser, the asset is streamed
            // straight to WallpaperManager. All other cases go to setWallpaperWithChooser.
            if (Build.VERSION.SDK_INT < 9 && !WallpaperSupport.prefersChooser()) {
                final String photoAssetPath = this.getPhotoAssetPath(n);
                if (photoAssetPath != "") {
                    try {
                        // The flag is raised before setStream, so the wallpaper-changed broadcast
                        // that follows finds it set.
                        this.wallpaperPending = true;
                        final InputStream stream = this.getResources().getAssets().open(photoAssetPath);
                        WallpaperManager.getInstance(this).setStream(stream);
                        stream.close();
                        this.getActivityTitleForAnalytics();
                    }
                    catch (IOException ex) {
                        // Clearing the flag on failure keeps a later, unrelated wallpaper change
                        // from showing the success toast.
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            this.setWallpaperWithChooser(n);
        }
    }

    /**
     * Exports a copy of the photo, resolves its MediaStore content URI and offers it through an
     * ATTACH_DATA ("set as") chooser, so another app applies the wallpaper.
     */
    private void setWallpaperWithChooser(final int n) {
        if (this.wallpaperEnabled) {
            final String photoAssetPath = this.getPhotoAssetPath(n);
            if (photoAssetPath != "") {
                // wallpaperEnabled is true on this path, so the copy is named "wallpaper".
                final Uri fileUri = this.exportPhoto(n, this.wallpaperEnabled);
                final Uri mediaUri = getMediaStoreUri(this, new File(fileUri.getPath()));
                if (mediaUri != null) {
                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    final Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser's target in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getActivityTitleForAnalytics();
                    try {
                        this.startActivity(chooser);
                    }
                    catch (ActivityNotFoundException ex) {
                        // When nothing can handle the chooser, WallpaperSupport's fallback is used
                        // if it has one; otherwise the asset is set directly.
                        if (WallpaperSupport.hasChooserFallback()) {
                            WallpaperSupport.showChooserFallback(this);
                            return;
                        }
                        // No chooser available: set the wallpaper directly from the asset.
                        try {
                            if (photoAssetPath != "") {
                                try {
                                    this.wallpaperPending = true;
                                    final InputStream stream = this.getResources().getAssets().open(photoAssetPath);
                                    WallpaperManager.getInstance(this).setStream(stream);
                                    stream.close();
                                    this.getActivityTitleForAnalytics();
                                }
                                catch (IOException ex2) {
                                    this.wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        catch (NullPointerException ex2) {
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public final void onPageScrollStateChanged(final int n) {
    }
    
    @Override
    public final void onPageScrolled(final int n, final float positionOffset, final int positionOffsetPixels) {
        // While a swipe is under way, pages n and n + 1 can both be on screen, so both are given
        // the current caption state.
        this.refreshPhotoFragment(n, this.captionsShown, false);
        this.refreshPhotoFragment(n + 1, this.captionsShown, false);
    }
    
    @Override
    public final void onPageSelected(final int n) {
        // A newly selected page starts with the pager's currentImageView reference cleared.
        this.pager.currentImageView = null;
        this.refreshPhotoFragment(n, this.captionsShown, false);
    }
    
    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery215726_activity_title);
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }
    
    /**
     * Swaps the two unpinned detail styles for their pinned counterparts and leaves any other
     * style unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }
    
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    
    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected boolean isDetailActivity() {
        return true;
    }
    
    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker, passing the activity and "material".
        return Gallery215726_Content.parentChecker.isReachable(this, "material");
    }
    
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int currentItem = this.pager.getCurrentItem();
        boolean b;
        // The pager's index -1 falls back to the superclass.
        if (currentItem == -1) {
            b = super.onContextItemSelected(menuItem);
        }
        else {
            // The group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is
            // share. Group 2 is consumed without action, and any other group goes to the
            // superclass.
            switch (menuItem.getGroupId()) {
                default: {
                    return super.onContextItemSelected(menuItem);
                }
                case 2: {
                    break;
                }
                case 1: {
                    if (this.wallpaperEnabled) {
                        // The wallpaper entry goes through the permission check, which applies the
                        // wallpaper once access is held.
                        this.checkStoragePermission();
                        break;
                    }
                    break;
                }
                case 3: {
                    if (this.shareEnabled) {
                        final Intent shareChooser = this.createShareChooser(currentItem);
                        if (shareChooser != null) {
                            this.startActivity(shareChooser);
                            break;
                        }
                        break;
                    }
                    break;
                }
            }
            b = true;
        }
        return b;
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setToolbarTitle(R.string.Gallery215726_activity_title);
        boolean captionState;
        if (bundle != null) {
            // A restored bundle without the key defaults to showing captions.
            captionState = bundle.getBoolean("CaptionState", true);
        }
        else {
            captionState = this.captionsAvailable;
        }
        this.captionsShown = captionState;
        this.thumbnailLoader = ThumbnailLoader.getInstance(this);
        // Registered here and unregistered in onDestroy, so the receiver listens for as long as
        // the activity exists.
        this.registerReceiver(this.wallpaperChangedReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        // captionsShown and thumbnailLoader are set above because getItem passes both to each
        // new fragment. The page margin is 16 dp, e.g. 32 px at density 2.0.
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        (this.pager = (PhotoViewPager)this.findViewById(R.id.pager)).setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        if (this.useIntentIndex) {
            final Bundle extras = this.getIntent().getExtras();
            int n;
            if (extras != null) {
                // -1 means the extra is absent, and the pager stays on its first page.
                n = extras.getInt("index_position", -1);
            }
            else {
                n = -1;
            }
            if (n != -1) {
                // false jumps straight to the page without a scroll animation.
                this.pager.setCurrentItem(n, false);
            }
        }
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdSettings.AdPlacement.CONTENT);
    }
    
    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            // Group 1 is the wallpaper entry and group 3 the share entry; onContextItemSelected
            // dispatches on these ids.
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsAvailable) {
                // The menu resource declares the captions and wallpaper items; here they are
                // removed when their feature is off.
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            // Added in code rather than from the menu resource.
            final MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdSettings.AdPlacement.CONTENT);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperChangedReceiver);
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        if (itemId != R.id.captions) {
            switch (itemId) {
                case R.id.set_as_wallpaper: {
                    // The wallpaper item follows the same permission path as the context menu
                    // entry.
                    this.checkStoragePermission();
                    return true;
                }
                case R.id.share: {
                    final Intent shareChooser = this.createShareChooser(this.pager.getCurrentItem());
                    if (shareChooser != null) {
                        this.startActivity(shareChooser);
                    }
                    return true;
                }
                default: {
                    return super.onOptionsItemSelected(menuItem);
                }
            }
        }
        // The captions item flips the shared state and then pushes it to every live page.
        this.captionsShown = !this.captionsShown;
        final int currentItem = this.pager.getCurrentItem();
        // The current page gets fromToggle true. Other live pages are reached through the
        // adapter's weak references and get false.
        this.refreshPhotoFragment(currentItem, this.captionsShown, true);
        for (int n = 0; n < this.pagerAdapter.getCount(); ++n) {
            Fragment fragment = null;
            // An entry whose fragment was destroyed holds a cleared reference, so get() returns
            // null and that page is skipped.
            final WeakReference<Fragment> weakReference = this.pagerAdapter.fragmentRefs.get(n);
            if (weakReference != null) {
                fragment = weakReference.get();
            }
            final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)fragment;
            if (n != currentItem && photoViewerFragment != null) {
                photoViewerFragment.showCaption(this.captionsShown, false);
            }
        }
        return true;
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            case 2: {
                // An empty or denied result does nothing; the user has to ask again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.applyWallpaper(this.pager.getCurrentItem());
                    break;
                }
                break;
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        if (bundle != null) {
            // Restores the saved caption state, defaulting to shown when the key is missing.
            this.captionsShown = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            bundle.putBoolean("CaptionState", this.captionsShown);
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }
    
    /**
     * A FragmentStatePagerAdapter over the photo list. fragmentRefs maps each position to a weak
     * reference to its live fragment, so the map never keeps a destroyed fragment in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public final void destroyItem(final ViewGroup viewGroup, final int n, final Object object) {
            super.destroyItem(viewGroup, n, object);
            // The map entry stays after destroy, but its reference is cleared, so lookups get
            // null.
            final WeakReference<Fragment> weakReference = this.fragmentRefs.get(n);
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count is the length of the files array.
            return Gallery215726_Content.this.getResources().getStringArray(R.array.Gallery215726_photo_files).length;
        }

        @Override
        public final Fragment getItem(final int n) {
            final Resources resources = Gallery215726_Content.this.getResources();
            if (resources != null) {
                // The three arrays are read at the same index, so titles and captions must be at
                // least as long as files.
                final String[] files = resources.getStringArray(R.array.Gallery215726_photo_files);
                final String[] titles = resources.getStringArray(R.array.Gallery215726_photo_titles);
                final String[] captions = resources.getStringArray(R.array.Gallery215726_photo_captions);
                if (files != null && titles != null && captions != null) {
                    // Each new fragment starts with the activity's current caption state and the
                    // shared thumbnail loader.
                    return PhotoViewerFragment.newInstance("Gallery215726/gallery_0/" + files[n], titles[n], captions[n], Gallery215726_Content.this.captionsShown, Gallery215726_Content.this.thumbnailLoader);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(final ViewGroup viewGroup, final int n) {
            // The superclass returns the fragment it already holds for that position or builds one
            // through getItem; either way, its reference is stored under that position.
            final Object instantiateItem = super.instantiateItem(viewGroup, n);
            if (instantiateItem != null) {
                final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)instantiateItem;
                final WeakReference<Fragment> weakReference = this.fragmentRefs.get(n);
                if (weakReference != null) {
                    // Any older reference for the position is cleared before the new one replaces
                    // it.
                    weakReference.clear();
                }
                this.fragmentRefs.put(n, new WeakReference<Fragment>(photoViewerFragment));
            }
            return instantiateItem;
        }
    }
    
    final class WallpaperChangedReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Wallpaper changes this activity did not start leave the flag down and show no toast.
            if (Gallery215726_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
