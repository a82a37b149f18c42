/*
 * Builds one page of the detail screen. newInstance stores the page's data in the arguments and
 * hands over the thumbnail loader. onCreateView then loads the asset with Glide over the cached
 * thumbnail, fills in the texts and applies the caption setting. showCaption may be called before
 * or after the view exists, because the arguments keep the choice either way.
 */
package com.garrevik.app.beautiful.life.quotes.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of the detail screen: the photo full size, loaded with Glide, with its title and
 * caption. A long press on the photo opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {

    private ThumbnailLoader thumbnailLoader;
    private TextView captionView;

    /**
     * Fragments must be built here, since onCreateView and showCaption read arguments that only
     * this method sets.
     */
    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionsShown, ThumbnailLoader thumbnailLoader) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString("assetPath", assetPath);
        args.putString("title", title);
        args.putString("caption", caption);
        args.putBoolean("captionsShown", captionsShown);
        fragment.setArguments(args);
        // The loader is kept in a field, not in the arguments, so a page the system rebuilds from
        // its arguments has no loader and shows no thumbnail while loading.
        fragment.thumbnailLoader = thumbnailLoader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.photo_viewer_page, container, false);
        Bundle args = getArguments();
        String assetPath = args.getString("assetPath");
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        // The grid's cached thumbnail, if any, shows while Glide loads the full photo.
        BitmapDrawable thumbnail = thumbnailLoader != null ? thumbnailLoader.cache.get(assetPath) : null;
        Glide.with(this).load(Uri.parse("file:///android_asset/" + assetPath)).placeholder(thumbnail).into(photo);
        registerForContextMenu(photo);
        ((TextView) page.findViewById(R.id.title)).setText(args.getString("title"));
        captionView = (TextView) page.findViewById(R.id.caption);
        captionView.setText(args.getString("caption"));
        // Applies the stored setting to the new caption view; false marks the call as not coming
        // from a toggle.
        showCaption(args.getBoolean("captionsShown"), false);
        return page;
    }

    /** fromToggle is true when the user flipped the captions of all pages. */
    public void showCaption(boolean show, boolean fromToggle) {
        // Kept in the arguments, so that a page built again from its saved state shows the same.
        getArguments().putBoolean("captionsShown", show);
        // Before onCreateView there is no caption view yet; the stored argument is applied when
        // the view is built.
        if (captionView != null) {
            captionView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
