/*
 * Shows the photos bundled as app assets in a grid or a single-column list, and lets the user open
 * one in a detail screen, set one as wallpaper, or share one. A long press builds a context menu
 * whose item id is the list position and whose group picks the action. Group 1 checks the
 * external-storage write permission before setAsWallpaper runs. Setting a wallpaper either streams
 * the asset straight into WallpaperManager, or copies it into a Pictures folder, finds or creates
 * its MediaStore record and offers it to a "Set as" chooser. The wallpaperPending flag is shared
 * with an inner receiver that shows a success toast when the wallpaper-changed broadcast arrives.
 */
package com.garrevik.app.beautiful.life.quotes.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Acts as the adapter's ItemClickListener, so a tap on any grid cell ends up in onItemClick with
 * that cell's position.
 */
public class Gallery215726 extends AndromoActivity implements ItemClickListener {

    /**
     * Created in onCreate, and only when the layout contains the recycler view.
     */
    GalleryAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Set to 2 just before a permission request; onRequestPermissionsResult matches the same value
     * in its case 2.
     */
    int permissionRequestCode;
    /**
     * Holds the list position chosen in the context menu while the permission request is pending,
     * so the result callback knows which photo to use.
     */
    private int pendingPosition;
    /**
     * -1 means the layout setting has not been read yet; onCreate reads GridSettings only while it
     * still holds -1.
     */
    int cachedSetting = -1;
    private int lastIndex = -1;
    /**
     * Set to true just before a direct WallpaperManager.setStream and back to false on failure;
     * the receiver shows its success toast only while it is true, then clears it.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it hears wallpaper changes for the
     * whole life of the activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Both values are computed from the display size in onCreate; thumbnailSize ends up as the
     * width divided by columnCount.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value selects a vertical linear
     * list.
     */
    private int layoutMode = 1;
    /**
     * Static, so it is evaluated once when the class loads; it gates the wallpaper menu entry and
     * both wallpaper paths.
     */
    private static boolean wallpaperEnabled = !DeviceCheck.isRestricted();
    /**
     * Gates the share menu entry and the share handling in onContextItemSelected.
     */
    private static boolean shareEnabled = true;

    // Checks whether the parent activity can be reached
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Copies the Asset at the given list position to a uniquely named file in the app's
     * Pictures folder on external storage and asks the media scanner to index it.
     * @param position Pass in the list position to be copied
     * @param isWallpaper Names the copy "wallpaper" instead of keeping the asset's name
     * @return Returns the file Uri of the copy or NULL if the position has no photo
     */
    private Uri copyAssetToPictures(int position, boolean isWallpaper) {
        // Either an asset path under the gallery folder or an empty string when the array entry is
        // empty.
        String photoFrom = getPhotoPath(position);
        File photoTo = null;
        Uri fileLoc = null;

        if (photoFrom != "") {
            Uri fileParc = Uri.parse(photoFrom);
            if (fileParc != null) {
                String baseFilename = fileParc.getLastPathSegment();
                // The extension runs from the last dot to the end, e.g. "sunset.png" gives ".png".
                String extFilename = baseFilename.substring(baseFilename.lastIndexOf("."));

                // In wallpaper mode the copy is renamed but keeps its extension, so "sunset.png"
                // becomes "wallpaper.png", or "wallpaper1.png" if that name is taken.
                if (isWallpaper) {
                    if (baseFilename != null && !"".equals(baseFilename)) {
                        extFilename = baseFilename.substring(baseFilename.lastIndexOf("."));
                        baseFilename = "wallpaper";
                    } else {
                        baseFilename = "wallpaper";
                        extFilename = ".jpg";
                    }
                } else {
                    if (baseFilename == null || "".equals(baseFilename)) {
                        baseFilename = "image";
                        extFilename = ".jpg";
                    }
                }

                File appFolder = null;
                // The public Pictures directory lookup is used from API 8 on; older releases build
                // the same Pictures path by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= 8) {
                    appFolder = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Beautiful Life Quote Wallpaper");
                } else {
                    appFolder = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "Beautiful Life Quote Wallpaper");
                }
                // Creates the folder and any missing parents so the copy below has a directory to
                // write into.
                if (!appFolder.exists()) {
                    appFolder.mkdirs();
                }

                String photoLoc = appFolder.getAbsolutePath();
                if (photoLoc != null) {
                    photoLoc = uniqueFileUrl(photoLoc, baseFilename, extFilename);
                }
                if (photoLoc != null) {
                    fileLoc = Uri.parse(photoLoc);
                    if (fileLoc != null) {
                        photoTo = new File(fileLoc.getPath());
                    }
                }
                // The media scanner broadcast is sent only after the copy completes, so the
                // scanner sees the finished file.
                if (photoTo != null) {
                    try {
                    copyStream(getResources().getAssets().openFd(photoFrom), photoTo);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileLoc));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // fileLoc is assigned as soon as a unique name is chosen, so it is returned even when the
        // copy throws and only a stack trace is printed.
        return fileLoc;
    }

    /**
     * Looks for a Media Provider record holding the target image Uri
     * @param appContext Context from parent Activity
     * @param targetFile Image file in Pictures folder that needs to be scanned into existence
     * @return Returns a content Uri for the image or NULL if none could be found or created
     */
    private static Uri findMediaUri(Context appContext, File targetFile) {
        Uri resultUri = null;

        // See if we can get a Media record without triggering a Media
        // Scan. We're trying with RAW file path, NOT an URL.
        String strFilePath = targetFile.getAbsolutePath();
        ContentResolver cr = appContext.getContentResolver();
        // Looks up the image by matching the DATA column to the absolute file path and asks only
        // for the _ID column.
        Cursor crs = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{strFilePath}, null);

        // The first matching row wins; its id is appended to the images URI, e.g. id 42 gives the
        // external images content URI ending in "/42".
        if (crs != null && crs.moveToFirst()) {
            // Good to go; let's convert and finish.
            int id = crs.getInt(crs.getColumnIndex(MediaStore.MediaColumns._ID));
            resultUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (targetFile.exists()) {
            // Create a new record for the file
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, strFilePath);
            resultUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The cursor is closed in both branches once the id has been read.
        if (crs != null) {
            crs.close();
        }

        return resultUri;
    }

    /**
     * Generates a unique file URL linking to new file
     * @param path Full path to location for file - must end in write folder
     * @param baseFilename Filename with no extension
     * @param extFilename Filename extension with leading '.'
     * @return File URL linking to new file
     */
    private static String uniqueFileUrl(String path, String baseFilename, String extFilename) {
        // Tries the bare name first and then numbered names, e.g. with "wallpaper.jpg" and
        // "wallpaper1.jpg" present it settles on "wallpaper2.jpg".
        int increment = 0;
        String baseWorking = baseFilename + extFilename;
        File saveFile = new File(path, baseWorking);
        while (true) {
            if (saveFile.exists()) {
                increment++;
                baseWorking = baseFilename + increment + extFilename;
                saveFile = new File(path, baseWorking);
            } else {
                break;
            }
        }

        // Builds the URL by string concatenation, so path is used exactly as passed and must be an
        // absolute folder path.
        return "file://" + path + File.separator + baseWorking;
    }

    /**
     * Copies the data in an Asset FD to a new location on the disk
     * @param assetFd Pass in an Asset FileDescriptor to be read
     * @param outputFile Pass in an existing/creatable File to be written
     */
    private static void copyStream(AssetFileDescriptor assetFd, File outputFile) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            // Copies in 8 KB chunks until read returns -1 at the end of the asset.
            byte srcBuffer[] = new byte[8192];
            int bytesRead = -1;
            // The descriptor's own input stream is used so that only this asset's bytes are read.
            input = new BufferedInputStream(assetFd.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(outputFile));
            while (true) {
                bytesRead = input.read(srcBuffer);
                if (bytesRead == -1) {
                    break;
                }
                output.write(srcBuffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output stream flushes its last buffered bytes, so the file is
            // complete only after this close.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private String getPhotoPath(int index) {
        // Reads the resource array on every call; an index outside the array throws instead of
        // returning an empty string.
        String[] photoFiles = getResources().getStringArray(R.array.Gallery215726_photo_files);
        // For example the entry "a.jpg" yields "Gallery215726/gallery_0/a.jpg"; an empty entry
        // yields "", which callers treat as no photo.
        return (!"".equals(photoFiles[index]))? "Gallery215726/gallery_0/" + photoFiles[index] : "";
    }

    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            // Below API 9, unless WallpaperSupport prefers the chooser, the asset is streamed
            // straight into WallpaperManager; all other cases go through the chooser.
            if (Build.VERSION.SDK_INT < 9 && !WallpaperSupport.prefersChooser()) {
                // Old Android version - set the wallpaper directly:
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    try {
                        // Set before setStream so that the wallpaper-changed broadcast caused by
                        // this call gets the success toast.
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(photoPath);
                        WallpaperManager.getInstance(this).setStream(is);
                        is.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Display the system wallpaper chooser
                setWallpaperViaChooser(index);
            }
        }
    }

    private void setWallpaperViaChooser(int index) {
        if (wallpaperEnabled) {
            String photoPath = getPhotoPath(index);
            if (photoPath != "") {
                // Get the wallpaper MediaProvider record created:
                Uri wallpaperTarget = copyAssetToPictures(index, wallpaperEnabled);
                // Turns the file URL into a MediaStore content URI so the receiving app can read
                // the image through the URI permission granted below.
                wallpaperTarget = Gallery215726.findMediaUri(this, new File(wallpaperTarget.getPath()));

                // Send to the user for wallpaper configuration:
                if (wallpaperTarget != null) {
                    // ACTION_ATTACH_DATA with an image type opens the system "Set as" handlers;
                    // the "mimeType" extra repeats the type.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(wallpaperTarget, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // If nothing can handle the chooser, WallpaperSupport's fallback is tried
                        // first; otherwise the asset is set directly, the same way as in
                        // setAsWallpaper.
                        if (WallpaperSupport.hasChooserFallback()) {
                            WallpaperSupport.showChooserFallback(this);
                        } else {
                            try {
                                if (photoPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream is = getResources().getAssets().open(photoPath);
                                        WallpaperManager.getInstance(this).setStream(is);
                                        is.close();
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e2) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e3) {
                                // ABORT - no valid target for wallpaper.
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * An inner class so it can read and clear the activity's wallpaperPending flag; it hears every
     * wallpaper change while registered but toasts only for pending ones.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Lists all of the gallery's photos in a grid
     */
    public final static class GalleryAdapter extends RecyclerView.Adapter {

        /**
         * Shared thumbnail cache obtained from ThumbnailLoader.getInstance.
         */
        private ThumbnailLoader imageCache = null;
        private final LayoutInflater inflater;
        String[] photoFiles;
        Resources resources;
        /**
         * Item count and thumbnails come from the index-files array, while clicks and menu actions
         * index the photo-files array by the same position, so the two arrays must match entry for
         * entry.
         */
        int photoFilesRes = R.array.Gallery215726_photo_index_files;
        private int thumbSize;
        private ItemClickListener clickListener;

        public GalleryAdapter(Context context, int thumbSize, ItemClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            imageCache = ThumbnailLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesRes);
            this.thumbSize = thumbSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            GalleryViewHolder pvh = (GalleryViewHolder) vh;
            if (pvh != null && pvh.thumbnail != null) {
                // Builds the same asset path as getPhotoPath, but from this adapter's array and
                // with no check for an empty entry.
                String directImage = "Gallery215726/gallery_0/" + photoFiles[position];
                final ThumbnailTask task = new ThumbnailTask(pvh.thumbnail, directImage);
                // The view is tagged with the path it expects; when loadDrawable returns a cached
                // drawable at once, the image is set and the tag cleared.
                pvh.thumbnail.setTag(directImage);
                final BitmapDrawable drawable = imageCache.loadDrawable(directImage, task);
                if (drawable != null) {
                    // Drawable remembered, return it
                    pvh.thumbnail.setImageDrawable(drawable);
                    pvh.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            // The thumbnail size computed in onCreate is handed to each holder so every cell is
            // square.
            return new GalleryViewHolder(view, thumbSize, clickListener);
        }

        public final static class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener listener;

            public GalleryViewHolder(View itemView, int thumbSize, ItemClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                // The context menu is hooked up only when at least one menu action is enabled;
                // otherwise a long press shows nothing.
                if (Gallery215726.wallpaperEnabled || Gallery215726.shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Sets square thumbSize by thumbSize layout params on the thumbnail.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, so it reflects where the holder
                    // currently sits in the adapter.
                    final int position = getAdapterPosition();
                    listener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the item id of each entry, and the group id (1
                // wallpaper, 3 share) names the action for onContextItemSelected.
                final int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                // Show/Hide the wallpaper:
                if (Gallery215726.wallpaperEnabled) {
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                // Send photo to Intent for sharing:
                if (Gallery215726.shareEnabled) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the list position that onCreateContextMenu put there.
        final int position = item.getItemId();
        // An id of RecyclerView.NO_POSITION carries no position and is left to the superclass.
        if (position != RecyclerView.NO_POSITION) {
            // Process option
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // The request code and position are saved before any permission prompt
                        // because the grant arrives later in onRequestPermissionsResult.
                        permissionRequestCode = 2;
                        pendingPosition = position;
                        if ((ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED) {
                            // File save permission lacking, check Rationale before bothering user
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // User already said No; ask why they don't want to allow this one more time
                                final String alertMsg = this.getString(R.string.file_save_permission_request);
                                // One listener serves both buttons; only the positive button
                                // starts the permission request, and cancel just closes the
                                // dialog.
                                final DialogInterface.OnClickListener alertSet = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery215726.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                        }
                                    }
                                };
                                android.support.v7.app.AlertDialog.Builder permRequestDialog = new android.support.v7.app.AlertDialog.Builder(Gallery215726.this)
                                        .setMessage(alertMsg)
                                        .setPositiveButton(android.R.string.ok, alertSet)
                                        .setNegativeButton(android.R.string.cancel, alertSet);
                                permRequestDialog.create().show();
                            } else {
                                // Never asked before or aggressive user - spring permission request
                                ActivityCompat.requestPermissions(Gallery215726.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                        } else {
                            // Permission is already held, so the wallpaper is set at once.
                            setAsWallpaper(pendingPosition);
                        }
                    }
                    break;
                // Group 2 takes no action but is still reported as handled.
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        // Send Intent.ACTION_SEND includes files implementing android.os.Parcelable
                        Intent intent = null;

                        //Attach using the ContentProvider approach:
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // The MIME type is image/jpeg for every photo, whatever its extension.
                        shareIntent.setType("image/jpeg");
                        String photoPath = getPhotoPath(position);
                        if (photoPath != "") {
                            // The stream is a content URI on the app's file asset provider whose
                            // path is the asset path, so no copy to storage is needed for sharing.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.garrevik.app.beautiful.life.quotes.wallpapers.provider.FileAssetProvider/" + photoPath));
                            intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            // Returning true marks the menu item as handled for groups 1 to 3.
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    protected String getActivityTitleForAnalytics() { return getString(R.string.Gallery215726_activity_title); }

    @Override
    protected String getActivityTypeForAnalytics() { return "Photo Index"; }

    @Override
    protected boolean isDetailActivity() { return false; }

    /**
     * Parent reachability is delegated to the shared static parentChecker.
     */
    @Override
    protected boolean isParentReachable() { return parentChecker.isReachable(this, "material"); }

    /**
     * The possible parent activity class names come from a string-array resource.
     */
    @Override
    public String[] getParentClassNamesArray() { return getResources().getStringArray(R.array.activity_000_classes); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Install a broadcast handler for checks after wallpaper is set
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before anything else so that a wallpaper change started from this screen is
        // always heard; onDestroy unregisters it.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        // A fresh instance holds -1, so the stored layout setting is read once and copied into
        // layoutMode.
        if (cachedSetting == -1) {
            cachedSetting = GridSettings.read(this);
        }
        layoutMode = cachedSetting;

        // Set the Toolbar title:
        setToolbarTitle(R.string.Gallery215726_activity_title);

        // Set up the photo grid
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Calculate the size of items in the grid
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            // For a 1080x1920 display: min(360, 640) is 360, giving 3 columns of 360. For
            // 1000x700: min(333, 233) is 233, 1000/233 is 4, but 4 < 4.29 so the count rises to 5
            // and the size becomes 200.
            thumbnailSize = Math.min(width / 3, height / 3);
            // The column count is rounded up so the cells fill the full width; the size is then
            // recomputed so columns times size never exceeds the width.
            columnCount = width / thumbnailSize;
            if (columnCount < (double) width / (double) thumbnailSize) {
                columnCount++;
            }
            thumbnailSize = width / columnCount;
            // The item size does not depend on the content, so the RecyclerView can skip
            // re-measuring when items change.
            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 1:
                    // The grid uses the computed column count as its span count.
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                case 0:
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // Create the Grid Adapter and link up to the List View
            adapter = new GalleryAdapter(this, thumbnailSize, this);
            if (layoutMode == 1) {
                // Spacing between cells is added only in grid mode.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // Load an ad
        final LinearLayout adArea = (LinearLayout)findViewById(R.id.contentAdLayout);
        // Loads an ad into the content ad area below the gallery.
        AdLoader.loadAd(this, adArea, AdSettings.AdPlacement.CONTENT);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        final LinearLayout adArea = (LinearLayout)findViewById(R.id.contentAdLayout);
        // Repeats the content ad load when the base activity reports a delayed ad load.
        AdLoader.loadAd(this, adArea, AdSettings.AdPlacement.CONTENT);
    }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate; leaving the receiver registered after
        // destruction would leak it.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onItemClick(int position) {
        // The detail activity is looked up by class name; if it cannot be found, the exception is
        // swallowed and the tap does nothing.
        try {
            Class<?> detailClass = Class.forName("com.garrevik.app.beautiful.life.quotes.wallpapers.Gallery215726_Content");
            Intent iDetail = new Intent(this, detailClass);
            // CLEAR_TOP reuses an existing detail activity in the back stack instead of stacking
            // another, and index_position tells it which photo to show.
            iDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            iDetail.putExtra("index_position", position);
            ActivityLauncher.start(this, iDetail);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Only the first result is checked because the request names a single permission;
                // a denial leaves the wallpaper unset without a message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingPosition);
                }
                break;
            default:
                // Request codes other than 2 belong to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        // The lifecycle overrides here only delegate to the base activity; the receiver's lifetime
        // follows onCreate and onDestroy, not start/stop or resume/pause.
        super.onResume();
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
    public void onPause() {
        super.onPause();
    }
}
