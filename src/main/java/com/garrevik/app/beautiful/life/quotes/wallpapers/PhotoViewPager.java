/*
 * A ViewPager that carries a currentImageView slot for other classes to set and clear; the pager
 * itself never reads it.
 */
package com.garrevik.app.beautiful.life.quotes.wallpapers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The detail screen's pager; currentImageView is cleared when another page is selected. */
public class PhotoViewPager extends ViewPager {

    ImageView currentImageView;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
